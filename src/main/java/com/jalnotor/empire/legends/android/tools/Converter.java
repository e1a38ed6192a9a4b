package com.jalnotor.empire.legends.android.tools;

public abstract class Converter {

    /**
     * Converts text to int. Blank or non-numeric text gives 0, as the dialogs leave zero fields
     * blank.
     */
    public static int ctI(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
