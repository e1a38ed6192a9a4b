package com.jalnotor.empire.legends.android.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class to handle shared preferences
 */
public final class PrefsManager {

    /**
     * Preferences object
     */
    private static SharedPreferences prefs;

    /**
     * Set by init; every getter and edit needs init first, or it falls back to its failure value.
     */
    public static boolean mIsInit = false;

    /**
     * Initializes the preferences
     *
     * @param mContext App Context
     */
    public static void init(final Context mContext) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = mContext.getSharedPreferences("appPrefs", 0);
        mIsInit = true;
    }

    /**
     * Method to get a string preference
     *
     * @param prefName Name of the preference
     * @return Value of the preference
     */
    public static String getString(String prefName) {
        try {
            return prefs.getString(prefName, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Method to get an integer preference
     *
     * @param prefName Name of the preference
     * @return Value of the preference
     */
    public static int getInteger(String prefName) {
        try {
            // -1 marks a missing key, so a stored -1 looks the same as no value.
            return prefs.getInt(prefName, -1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Method to get a boolean preference
     *
     * @param prefName Name of the preference
     * @return Value of the preference
     */
    public static boolean getBoolean(String prefName, boolean defaultValue) {
        try {
            return prefs.getBoolean(prefName, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Method to write data in preferences
     *
     * @param prefName Name of the preference
     * @param value    Value of the preference
     * @return true is success, false if not
     */
    public static boolean edit(String prefName, String value) {
        SharedPreferences.Editor editor;
        try {
            editor = prefs.edit();
            editor.putString(prefName, value);
            // commit writes synchronously and reports whether the write succeeded, which is what
            // this method returns.
            return editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Method to write data in preferences
     *
     * @param prefName Name of the preference
     * @param value    Value of the preference
     * @return true is success, false if not
     */
    public static boolean edit(String prefName, boolean value) {
        SharedPreferences.Editor editor;
        try {
            editor = prefs.edit();
            editor.putBoolean(prefName, value);
            return editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
