/*
 * Mutable data model of a spaceship whose public fields the ship fragments read and write
 * directly; the hull fragment changes currentHT and currentStrain in place.
 */
package com.jalnotor.empire.legends.android.ship.models;

import com.jalnotor.empire.legends.android.models.Weapon;

import java.util.ArrayList;
import java.util.List;

public class Spaceship {

    public String name;
    public String avatar;
    public String model;
    public int HP;
    public int encumbrance;
    public int silhouette;
    public int speed;
    public String handling;
    public int armor;

    public String cargoHold;
    public String crew;
    public String passengers;
    public String consumables;
    public String hyperdrive;
    public String sensorRange;

    public int defenseFore;
    public int defensePort;
    public int defenseStarboard;
    public int defenseAft;
    public int totalHT;
    public int currentHT;
    public int totalStrain;
    public int currentStrain;

    public List<Weapon> listWeapons;
    public List<ShipAttachment> listAttachments;

    /**
     * Every String field starts non-null, with the name defaulting to New Spaceship; both lists
     * start empty and every int stays at zero.
     */
    public Spaceship(){
        this.name = "New Spaceship";
        this.avatar = "";
        this.model = "";
        this.handling = "";

        this.cargoHold = "";
        this.crew = "";
        this.passengers = "";
        this.consumables = "";
        this.hyperdrive = "";
        this.sensorRange = "";

        this.listWeapons = new ArrayList<>();
        this.listAttachments = new ArrayList<>();
    }

    public Spaceship(String name){
        // this() runs first so the other defaults are set, and then the given name, even null,
        // replaces the default name.
        this();
        this.name = name;
    }
}
