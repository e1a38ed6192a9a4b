/*
 * Plain holder of the word lists that PersonaDataContainer draws from. Nothing here sets the
 * fields, and a null or empty list makes the random pickers return null.
 */
package com.jalnotor.persona.android.models;

import java.util.List;

public class PersonaData {

    public PersonaConfig config;

    public List<String> listBelieves;
    public List<String> listLocations;
    public List<String> listNames;
    public List<String> listReplicas;
    public List<String> listReputations;
    /**
     * Each species brings its own age range plus optional names and worlds, which are merged with
     * the common lists.
     */
    public List<PersonaSpecies> listSpecies;
    public List<String> listStorylines;
    public List<String> listVehicles;
    public List<String> listWeapons;

    public List<String> listCommonWorlds;
    public List<String> listCareers;
    public List<String> listFriends;
    public List<String> listTopics;
    public List<String> listTraits;

}
