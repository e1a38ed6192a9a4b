package com.jalnotor.empire.legends.android.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.activities.EmpireActivity;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the main thread and shows it in the given view. The progress bar is shown
 * meanwhile, and hidden at the end when asked.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private final EmpireActivity activity;
    private final ImageView imageView;
    private final boolean hideProgressBar;

    public DownloadImageTask(EmpireActivity activity, ImageView imageView, boolean hideProgressBar) {
        this.activity = activity;
        this.imageView = imageView;
        this.hideProgressBar = hideProgressBar;
    }

    @Override
    protected void onPreExecute() {
        activity.displayProgressBar(true);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            InputStream stream = new URL(urls[0]).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (hideProgressBar)
            activity.displayProgressBar(false);

        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else
            UIHelper.toast(activity, activity.getString(R.string.the_force_is_not_strong_enough_to_use_this_image_as_avatar));
    }
}
