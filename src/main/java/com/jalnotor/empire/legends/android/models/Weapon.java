/*
 * Serializable weapon record; every field starts null or zero except mods, which starts as an
 * empty string.
 */
package com.jalnotor.empire.legends.android.models;

import java.io.Serializable;

public class Weapon implements Serializable
{
    public String name;
    public String skill;
    public int damages;
    public String range;
    public int critique;
    public String special;
    public String firingArc;
    public int HP;
    public String mods = "";
}
