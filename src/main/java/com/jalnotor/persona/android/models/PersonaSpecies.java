package com.jalnotor.persona.android.models;

import java.util.List;

public class PersonaSpecies {

    public String name;
    public int ageMin;
    public int ageMax;
    public List<String> names; // names specific to the species
    public List<String> worlds; // worlds specific to the species

    public PersonaSpecies() {}

    /**
     * Default ages of 20 and 50 give ages 20 to 49, because snextInt excludes the max.
     */
    public PersonaSpecies(String name) {
        this.name = name;
        this.ageMin = 20;
        this.ageMax = 50;
    }

}
