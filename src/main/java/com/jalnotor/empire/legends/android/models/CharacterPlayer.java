/*
 * Serializable record of one player character, holding the sheet's text fields, attribute and
 * tracker numbers, and lists of skills, weapons and talents. Unlocked achievements are kept as a
 * single string of ids, each followed by a dash, which addNewAchievement reads and extends.
 */
package com.jalnotor.empire.legends.android.models;

import com.jalnotor.empire.legends.android.ship.models.Spaceship;
import com.jalnotor.empire.legends.android.tools.Converter;
import com.jalnotor.empire.legends.android.tools.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CharacterPlayer implements Serializable
{
    public String name;
    public String species;
    public String career;
    public String specializationTrees;
    public String motivations;
    public String gender;
    public String nativeWorld;
    public String background;
    public String height;
    public String eyes;
    public String hair;
    public String equipments;
    public String other;
    public String obligations;
    public String encumbrance;

    public int age;

    // Attributes
    public int agility;
    public int intellect;
    public int cunning;
    public int willpower;
    public int presence;
    public int brawn;
    public int force;

    public int soak;
    public int armor;
    public int defenseMelee;
    public int defenseRange;

    public int currentWounds;
    public int totalWounds;

    public int currentStrain;
    public int totalStrain;

    public int currentXP;
    public int totalXP;

    public int credits;

    // Achievements
    public String achievements = "";
    public int selectedAchievement = -1;

    public String avatar;

    public List<Skill> skills;
    public List<Weapon> weapons;
    public List<Talent> talents;

    public Spaceship spaceship;

    /**
     * The lists are never null right after construction; the spaceship stays null until the
     * ship screen's first visit creates it.
     */
    public CharacterPlayer()
    {
        skills = new ArrayList<Skill>();
        weapons = new ArrayList<Weapon>();
        talents = new ArrayList<Talent>();
    }

    /**
     * Splits the dash-separated string and returns false if id is already there; otherwise it
     * appends id and a dash and returns true. With "3-7-", split gives "3" and "7" because Java
     * drops trailing empty strings, so adding 7 returns false and adding 5 makes "3-7-5-". On the
     * starting "", the single empty piece is skipped and the first id is appended.
     */
    public boolean addNewAchievement(int id)
    {
        String[] tab = achievements.split("-");
        for (String s : tab)
        {
            if (Strings.isNullOrEmpty(s))
                continue;
            if (Converter.ctI(s) == id)
            {
                return false;
            }
        }

        achievements += id + "-";
        return true;
    }
}
