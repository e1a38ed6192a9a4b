package com.jalnotor.empire.legends.android.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public abstract class TaskHelper {

    /**
     * Opens the link in the browser
     */
    public static void browserTask(Activity from, String url) {
        from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
