/*
 * Generates a random fictional character from the shared word lists held in a PersonaData. A
 * single lazily created instance holds that data, and setPersonaData must run before
 * generatePersona, which reads it straight away. Generation resolves the species first, because
 * its age range and its own names and worlds feed the later picks. It then fills in career, likes
 * and dislikes, and finally assembles a background sentence from random fragments and a storyline
 * whose placeholder words are substituted.
 */
package com.jalnotor.persona.android;

import android.text.TextUtils;

import com.jalnotor.persona.android.models.Persona;
import com.jalnotor.persona.android.models.PersonaData;
import com.jalnotor.persona.android.models.PersonaSpecies;

import java.util.Locale;

import static com.jalnotor.persona.android.tools.RandomExtension.getRandomBoolean;
import static com.jalnotor.persona.android.tools.RandomExtension.getRandomElementOfList;
import static com.jalnotor.persona.android.tools.RandomExtension.snextInt;

public final class PersonaDataContainer {

    private static PersonaDataContainer _instance;
    private PersonaData personaData;

    private PersonaDataContainer() { }

    public static PersonaDataContainer getInstance() {
        if (_instance == null)
            _instance = new PersonaDataContainer();
        return _instance;
    }

    public void setPersonaData(PersonaData personaData) {
        this.personaData = personaData;
    }

    public Persona generatePersona() {
        return generatePersona(null, null, null);
    }
    /**
     * Any given value that is null or empty is chosen at random, and non-empty values are used as
     * given.
     */
    public Persona generatePersona(String givenName, String givenSpecies, String givenCareer) {
        String name = null;
        PersonaSpecies species = null;
        String career = null;
        String world = null;

        Persona persona = new Persona();

        if (TextUtils.isEmpty(givenSpecies)) {
            species = getRandomElementOfList(personaData.listSpecies);
        }
        else {
            species = null;
            // Matching ignores case under Locale.US and does not stop early, so if two entries
            // match, the later one wins.
            for (PersonaSpecies specie : personaData.listSpecies) {
                if (specie.name.toLowerCase(Locale.US).equals(givenSpecies.toLowerCase(Locale.US))) {
                    species = specie;
                }
            }
            if (species == null) {
                // Species not found in the database
                species = new PersonaSpecies(givenSpecies);
            }
        }
        persona.species = species.name;
        if (TextUtils.isEmpty(givenName)) {
            name = getRandomElementOfList(species.names, personaData.listNames);
        }
        else {
            name = givenName;
        }
        persona.name = name;
        // The upper bound is exclusive, so a range of 20 to 50 yields ages 20 through 49.
        persona.age = snextInt(species.ageMin, species.ageMax);
        persona.gender = getRandomBoolean();
        world = getRandomElementOfList(species.worlds, personaData.listCommonWorlds).toString();
        persona.world = world;
        if (TextUtils.isEmpty(givenCareer)) {
            career = getRandomElementOfList(personaData.listCareers);
        }
        else {
            career = givenCareer;
        }
        persona.career = career;
        // Persona rejects a topic already present in either list, so a persona can end up with
        // fewer than three likes, and a disliked topic never repeats a like.
        persona.addLike(getRandomElementOfList(personaData.listTopics));
        persona.addLike(getRandomElementOfList(personaData.listTopics));
        persona.addLike(getRandomElementOfList(personaData.listTopics));
        persona.addDislike(getRandomElementOfList(personaData.listTopics));
        persona.addDislike(getRandomElementOfList(personaData.listTopics));
        persona.addDislike(getRandomElementOfList(personaData.listTopics));

        String trait1 = getRandomElementOfList(personaData.listTraits);
        String trait2 = getRandomElementOfList(personaData.listTraits);
        // Only one redraw is made, so the two traits can still be the same.
        if (trait1.equals(trait2))
            trait2 = getRandomElementOfList(personaData.listTraits);

        String gender_he, gender_his;
        if (persona.gender) { // female
            gender_he = "She";
            gender_his = "her";
        }
        else { // male
            gender_he = "He";
            gender_his = "his";
        }
        String nameString = persona.name;
        String worldString = persona.world;
        String locationString = getRandomElementOfList(personaData.listLocations);
        String reputationString = getRandomElementOfList(personaData.listReputations);
        String careerString = persona.career;
        String believeString = getRandomElementOfList(personaData.listBelieves);
        // Each placeholder gets a single draw, so repeated occurrences of a token share one value.
        // NAME2 and RELATIVE2 are replaced before NAME and RELATIVE, because otherwise the shorter
        // token would match their prefix and leave a stray 2.
        String storyString = getRandomElementOfList(personaData.listStorylines);

        // replace the word in the random story
        storyString = storyString
                .replace("HE", gender_he.toLowerCase(Locale.US))
                .replace("HIS", gender_his)
                .replace("CAREER", getRandomElementOfList(personaData.listCareers))
                .replace("NAME2", getRandomElementOfList(personaData.listNames))
                .replace("NAME", getRandomElementOfList(personaData.listNames))
                .replace("PLANET", getRandomElementOfList(personaData.listCommonWorlds))
                .replace("TRAIT", getRandomElementOfList(personaData.listTraits).toLowerCase(Locale.US))
                .replace("RELATIVE2", getRandomElementOfList(personaData.listFriends))
                .replace("RELATIVE", getRandomElementOfList(personaData.listFriends));

        // The joined fragments read like "Calm and shy, <b>name</b> is born on the planet
        // <b>world</b>, in ...", with bold HTML tags around the name, world and career.
        String strings[] = new String[] {
                trait1,
                " and ",
                trait2,
                ", ",
                "<b>" + nameString + "</b>",
                " is born on the planet ",
                "<b>" + worldString + "</b>",
                ", in ",
                locationString,
                ". This ",
                reputationString,
                " ",
                "<b>" + careerString + "</b>",
                " believes in ",
                believeString,
                ". ",
                gender_he + " ",
                storyString,
                "."
        };

        persona.background = "";
        for (String string : strings) {
            persona.background += string;
        }

        return persona;
    }

}
