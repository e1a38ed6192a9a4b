/*
 * Plain data holder for one achievement, which starts with isUnlocked set to false.
 */
package com.jalnotor.empire.legends.android.models;

public class Achievement
{
    public int id;
    public String name;
    public String description;
    public int points;

    public boolean isUnlocked;
    public String objective;

    public Achievement()
    {
        isUnlocked = false;
    }
}
