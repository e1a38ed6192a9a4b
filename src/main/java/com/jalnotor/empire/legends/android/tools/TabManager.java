package com.jalnotor.empire.legends.android.tools;

import android.app.Activity;
import android.content.Intent;

/**
 * Handle tabs
 */
public abstract class TabManager {

    /**
     * Navigate to another activity, unless it is the current one (compared by canonical names)
     *
     * @param from Current activity
     * @param to   Destination activity
     */
    public static <T> void navigate(Activity from, Class<T> to) {
        // Tapping the current tab does nothing, so no second copy of that activity is started.
        if (!from.getClass().getCanonicalName().equals(to.getCanonicalName())) {
            from.startActivity(new Intent(from, to));
        }
    }
}
