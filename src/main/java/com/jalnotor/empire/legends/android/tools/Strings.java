/*
 * Static helpers for checking blank strings, adding a naive English plural, capitalising words,
 * and joining arrays or lists with a glue string.
 */
package com.jalnotor.empire.legends.android.tools;

import java.util.List;

public abstract class Strings {

    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only strings count as empty; for example, "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    public static String pluralize(String word, int number) {
        // Only counts above 1 add "s": pluralize("unit", 0) and pluralize("unit", 1) both give
        // "unit".
        return number > 1 ? word + "s" : word;
    }

    public static String ucfirst(String word) {
        // "hELLO" gives "Hello". An empty string throws at substring(0, 1).
        return word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
    }

    /**
     * ["a", "b"] with "," gives "a,b": the trailing glue character is cut off. No element gives "".
     */
    public static String mergeArray(String[] arr, String glue) {
        StringBuilder stringBuilder = new StringBuilder();

        for (String element : arr) {
            stringBuilder.append(element);
            stringBuilder.append(glue);
        }

        String str = stringBuilder.toString();
        return str.isEmpty() ? str : str.substring(0, str.length() - 1);
    }

    /**
     * Joins the same way as the array overload, in the list's iteration order.
     */
    public static String mergeArray(List<String> arr, String glue) {
        StringBuilder stringBuilder = new StringBuilder();

        for (String element : arr) {
            stringBuilder.append(element);
            stringBuilder.append(glue);
        }

        String str = stringBuilder.toString();
        return str.isEmpty() ? str : str.substring(0, str.length() - 1);
    }

}
