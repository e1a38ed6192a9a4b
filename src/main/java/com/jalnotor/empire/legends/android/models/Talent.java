/*
 * Serializable name and summary pair for one talent; both start null.
 */
package com.jalnotor.empire.legends.android.models;

import java.io.Serializable;

public class Talent implements Serializable
{
    public String name;
    public String summary;
}
