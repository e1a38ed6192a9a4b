/*
 * Loads two typefaces from the app's assets into static fields; both stay null until init runs, so
 * callers must call init first.
 */
package com.jalnotor.empire.legends.android.tools;

import android.content.Context;
import android.graphics.Typeface;

public abstract class FontManager {

    public static Typeface Starjedi;
    public static Typeface RobotoLight;

    public static void init(Context mContext) {
        Starjedi = Typeface.createFromAsset(mContext.getAssets(), "fonts/Starjedi.ttf");
        RobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }
}
