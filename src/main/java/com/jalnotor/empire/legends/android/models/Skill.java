/*
 * Serializable skill with a name, a rank and a career flag, ordered by name.
 */
package com.jalnotor.empire.legends.android.models;

import java.io.Serializable;

public class Skill implements Serializable, Comparable<Skill>
{
    public String name = "";
    public int rank;
    public boolean career = true;

    public Skill()
    {

    }

    public Skill(String n)
    {
        name = n;
        rank = 0;
    }

    /**
     * A null name on this skill sorts it first, even when the other name is null too; a null other
     * or other name sorts it after; otherwise names compare with case-sensitive String.compareTo.
     */
    @Override
    public int compareTo(Skill other)
    {
        if (this.name == null)
            return -1;
        else if (other == null || other.name == null)
            return 1;
        else
            return this.name.compareTo(other.name);
    }
}
