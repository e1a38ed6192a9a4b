/*
 * Keeps string values with an expiry date in a private SharedPreferences file named "cache",
 * storing each value under its key and the formatted expiry under the key plus "cache". setItem
 * writes both entries in one commit. getItem deletes both entries and returns null once the expiry
 * has passed. Both public methods first call getPrefs, which opens the file once and reuses it for
 * all later calls.
 */
package com.jalnotor.empire.legends.android.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public abstract class Cache {
    private static SharedPreferences prefs;

    public static String getItem(Context context, String key)
    {
        getPrefs(context);
        // A key stored without an expiry entry skips the date check and is returned as stored, or
        // null if absent.
        if(prefs.contains(key+"cache"))
        {
            try {
                // This must use the same default pattern as setItem. A stored date that fails to
                // parse makes the item read as missing, but it is not removed.
                SimpleDateFormat sdf = new SimpleDateFormat();
                Date date = sdf.parse(prefs.getString(key+"cache", null));
                if(date.before(new Date())) //Expired
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove(key);
                    editor.remove(key+"cache");
                    editor.commit();
                    return null;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return prefs.getString(key, null);
    }

    public static boolean setItem(Context context, String key, String value, Date date)
    {
        getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        SimpleDateFormat sdf = new SimpleDateFormat();
        editor.putString(key+"cache", sdf.format(date));
        return editor.commit();
    }

    private static void getPrefs(Context context)
    {
        if(prefs == null)
            prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }
}
