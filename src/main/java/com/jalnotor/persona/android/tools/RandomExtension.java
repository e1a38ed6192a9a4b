package com.jalnotor.persona.android.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The methods draw from Math.random(), not from the state of this Random instance.
 */
public class RandomExtension extends Random {
    private static final long serialVersionUID = 8914228484090011478L;

    /**
     * Generate a random number between the given min and max (excluded)
     *
     * @param minInclusive Min value (inclusive)
     * @param maxExclusive Max value (exclusive)
     * @return random int
     */
    public int nextInt(int minInclusive, int maxExclusive) {
        return minInclusive + (int)(Math.random() * ((maxExclusive - minInclusive)));
    }

    /**
     * Generate a random number between the given min and max (excluded)
     *
     * @param minInclusive Min value (inclusive)
     * @param maxExclusive Max value (exclusive)
     * @return random int
     */
    public static int snextInt(int minInclusive, int maxExclusive) {
        // Result lies in [min, max). For example, (0, 2) gives 0 or 1. Equal bounds always return
        // min.
        return minInclusive + (int)(Math.random() * ((maxExclusive - minInclusive)));
    }

    /**
     * Generate a random string
     * @param length Length of the generated string
     * @return Random string
     */
    public static String generateRandomString(int length) {
        char[] chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn from the 36 digits and capitals. A length of 0 gives "".
            char c = chars[snextInt(0, chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Get a random element of the given list
     * @param listElements List
     * @param <T> Type of objects in the list
     * @return random element
     */
    public static <T> T getRandomElementOfList(List<T> listElements) {
        // Returns null for a null or empty list instead of throwing.
        if (listElements == null || listElements.isEmpty())
            return null;
        return listElements.get(snextInt(0, listElements.size()));
    }

    /**
     * Get a random element of a fusion of the given lists
     * @param listElements List of lists
     * @param <T> Type of objects in the list
     * @return random element
     */
    public static <T> T getRandomElementOfList(List<T> ... listElements) {
        // Lists are merged, so each element weighs by count. With 2 species names and 8 common
        // names, each name has a 1/10 chance, and an element found in both lists counts twice.
        List<T> listFullElements = new ArrayList<T>();
        for (List<T> list : listElements) {
            if (list == null || list.isEmpty()) {
                // don't add the empty list to the full list of elements
            }
            else {
                listFullElements.addAll(list);
            }
        }
        if (listFullElements.size() == 0)
            return null;
        return listFullElements.get(snextInt(0, listFullElements.size()));
    }

    public static boolean getRandomBoolean() {
        // snextInt(0, 2) returns 0 or 1, so true and false are equally likely.
        return snextInt(0, 2) == 1;
    }

}
