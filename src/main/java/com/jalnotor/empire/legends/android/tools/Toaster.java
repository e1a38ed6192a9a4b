package com.jalnotor.empire.legends.android.tools;

import android.app.Activity;

public abstract class Toaster {

    /**
     * Show a Toast
     *
     * @param from Source activity
     * @param text Display text
     */
    public static void toast(Activity from, String text) {
        // Always passes true as the third UIHelper.toast argument.
        UIHelper.toast(from, text, true);
    }
}
