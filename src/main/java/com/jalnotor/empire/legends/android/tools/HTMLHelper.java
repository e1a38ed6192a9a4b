/*
 * Replaces nine named HTML entities for French accented letters with the letters themselves; other
 * entities and markup pass through unchanged, and a null input throws.
 */
package com.jalnotor.empire.legends.android.tools;

public abstract class HTMLHelper {

    public static String convertFromHTML(String html) {
        return html.replace("&eacute;", "é")
                .replace("&egrave;", "è")
                .replace("&agrave;", "à")
                .replace("&ecirc;", "ê")
                .replace("&ocirc;", "ô")
                .replace("&ucirc;", "û")
                .replace("&ugrave;", "ù")
                .replace("&ccedil;", "ç")
                .replace("&acirc;", "â");
    }

}
