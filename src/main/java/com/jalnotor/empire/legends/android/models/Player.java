/*
 * Holds login and password, plus an optional character name that the two-argument constructor
 * leaves null.
 */
package com.jalnotor.empire.legends.android.models;

public class Player
{
    public String login;
    public String password;

    public String characterName;

    public Player(String login, String password)
    {
        this.login = login;
        this.password = password;
    }

    public Player(String login, String password, String characterName)
    {
        this(login, password);
        this.characterName = characterName;
    }
}
