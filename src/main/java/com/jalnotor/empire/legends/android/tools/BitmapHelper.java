package com.jalnotor.empire.legends.android.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BitmapHelper {

    /**
     * Scales the bitmap to a size x size square drawn as a circle
     */
    public static Drawable createRoundedImage(Bitmap bitmap, int size) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(null, Bitmap.createScaledBitmap(bitmap, size, size, true));
        drawable.setCircular(true);
        return drawable;
    }

    /**
     * Saves the bitmap as a PNG file in the app's files and returns the file's path
     */
    public static String saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File file = new File(context.getFilesDir(), "avatar_" + System.currentTimeMillis() + ".png");
        FileOutputStream stream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        return file.getAbsolutePath();
    }
}
