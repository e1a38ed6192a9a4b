/*
 * Robolectric tests of the persona screens and of persona generation. They cover the intro panel
 * that hides after its button is tapped, instant and custom personas, favourites kept across a
 * restart, and turning a persona into a character. A generated persona is reached through the
 * static PersonaDetailsActivity_.currentPersona. Its fields are compared with what the details
 * screen shows and with the word lists in the app's data/persona.json asset. Menu item visibility
 * is read by building a fresh MenuBuilder and running onCreateOptionsMenu and
 * onPrepareOptionsMenu. generationRules calls PersonaDataContainer.generatePersona directly, with
 * no activity.
 */
package com.jalnotor.empire.legends.android;

import android.app.Activity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.activities.CharacterActivity;
import com.jalnotor.empire.legends.android.activities.PersonaActivity_;
import com.jalnotor.empire.legends.android.activities.PersonaDetailsActivity_;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.persona.android.PersonaDataContainer;
import com.jalnotor.persona.android.models.Persona;
import com.jalnotor.persona.android.models.PersonaData;
import com.jalnotor.persona.android.models.PersonaSpecies;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonaActivityTest extends AppTestBase {

    /** Opens the persona screen from the main screen's menu; the controller lets a test resume it. */
    private static ActivityController<PersonaActivity_> openPersona() {
        MainActivity_ main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_persona));
        return Robolectric.buildActivity(PersonaActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * The instant-persona button is the second child of its layout; tapping it opens the details
     * screen.
     */
    private static PersonaDetailsActivity_ generate(PersonaActivity_ persona) {
        ((ViewGroup) persona.findViewById(R.id.personaInstantLayout)).getChildAt(1).performClick();
        return startNext(persona, PersonaDetailsActivity_.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds and prepares a new menu each call, so the result matches the persona's favourite
     * state at that moment.
     */
    private static boolean shown(PersonaDetailsActivity_ details, int id) {
        Menu menu = new MenuBuilder(details);
        details.onCreateOptionsMenu(menu);
        details.onPrepareOptionsMenu(menu);
        return menu.findItem(id).isVisible();
    }

    /**
     * Loads the same asset the app ships, so generated values can be checked against its careers,
     * worlds, topics and species.
     */
    private static PersonaData data() throws Exception {
        return new Gson().fromJson(new InputStreamReader(context().getAssets().open("data/persona.json")), PersonaData.class);
    }

    @Test
    public void gotItHidesTheIntroOnLaterVisits() {
        PersonaActivity_ persona = openPersona().get();
        assertEquals(View.VISIBLE, persona.findViewById(R.id.personaInitLayout).getVisibility());

        // The button hides the intro at once.
        persona.findViewById(R.id.gotItButton).performClick();

        assertEquals(View.GONE, persona.findViewById(R.id.personaInitLayout).getVisibility());
        // A second persona screen opened afterwards also starts with the intro hidden, so the
        // choice is kept beyond the first activity.
        assertEquals(View.GONE, openPersona().get().findViewById(R.id.personaInitLayout).getVisibility());
    }

    @Test
    public void instantPersonaShowsItsDetails() throws Exception {
        PersonaDetailsActivity_ details = generate(openPersona().get());

        Persona p = PersonaDetailsActivity_.currentPersona;
        PersonaData data = data();
        assertTrue(data.listCareers.contains(p.career));
        assertEquals(p.name.toLowerCase(), text(details, R.id.personaName));
        assertEquals(p.species + " " + p.career, text(details, R.id.personaSpecies));
        assertEquals("Age : " + p.age, text(details, R.id.personaAge));
        assertEquals("Comes from " + p.world, text(details, R.id.personaWorld));
        assertTrue(data.listTopics.containsAll(p.likes) && data.listTopics.containsAll(p.dislikes));
        // Likes and dislikes appear one per line; trim drops surrounding whitespace the label may
        // carry.
        assertEquals(String.join("\n", p.likes), text(details, R.id.personaLikes).trim());
        assertEquals(String.join("\n", p.dislikes), text(details, R.id.personaDislikes).trim());
        String background = text(details, R.id.personaBackground);
        assertTrue(background, background.contains(", " + p.name + " is born on the planet " + p.world + ", in "));
        // The background label shows no literal "<b>" tag.
        assertFalse(background, background.contains("<b>"));
    }

    @Test
    public void customPersonaKeepsTheGivenFields() throws Exception {
        PersonaActivity_ persona = openPersona().get();
        ((ViewGroup) persona.findViewById(R.id.customizedTitle).getParent()).getChildAt(1).performClick();
        LinearLayout form = persona.findViewById(R.id.personaCustomLayout);
        assertEquals(View.VISIBLE, form.getVisibility());
        ((EditText) persona.findViewById(R.id.personaCustomName)).setText("Jar Jar");
        ((EditText) persona.findViewById(R.id.personaCustomSpecies)).setText("Gungan");
        // The fourth child of the custom form is the button that generates the persona from it.
        form.getChildAt(3).performClick();

        PersonaDetailsActivity_ details = startNext(persona, PersonaDetailsActivity_.class);

        Persona p = PersonaDetailsActivity_.currentPersona;
        assertEquals("jar jar", text(details, R.id.personaName));
        // Fields left empty on the form, such as career and world, are filled from the data lists
        // while the typed name and species are kept.
        assertTrue(data().listCareers.contains(p.career));
        assertEquals("Gungan " + p.career, text(details, R.id.personaSpecies));
        assertTrue(data().listCommonWorlds.contains(p.world));
    }

    @Test
    public void favoritesAreAddedListedReopenedAndRemoved() throws Exception {
        ActivityController<PersonaActivity_> screen = openPersona();
        // With no favourites, the empty label is shown.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.noFavoritesLabel).getVisibility());
        PersonaDetailsActivity_ details = generate(screen.get());
        Persona p = PersonaDetailsActivity_.currentPersona;
        // A persona that is not yet a favourite offers the add entry only.
        assertTrue(shown(details, R.id.action_favorite));
        assertFalse(shown(details, R.id.action_favorite_remove));

        // Adding swaps the menu to offer removal instead.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        assertFalse(shown(details, R.id.action_favorite));
        assertTrue(shown(details, R.id.action_favorite_remove));
        details.finish();
        // The favourites list is read again when the screen resumes.
        screen.pause().resume();
        assertEquals(View.GONE, screen.get().findViewById(R.id.noFavoritesLabel).getVisibility());

        resetDataContainer(); // the app restarts: favourites come back from the preferences
        screen = openPersona();
        // After the reset, the first favourites row must come back from the stored preferences.
        View row = ((ViewGroup) screen.get().findViewById(R.id.favoritesListview)).getChildAt(0);
        assertEquals(p.name, ((TextView) row.findViewById(R.id.personaTitle)).getText().toString());
        assertEquals(p.species + " " + p.career, ((TextView) row.findViewById(R.id.personaLabel)).getText().toString());

        row.performClick();
        details = startNext(screen.get(), PersonaDetailsActivity_.class);
        assertEquals(p.name.toLowerCase(), text(details, R.id.personaName));
        // Reopening the favourite restores the same persona, shown by its background matching,
        // rather than generating a new one.
        assertEquals(p.background, PersonaDetailsActivity_.currentPersona.background);
        assertTrue(shown(details, R.id.action_favorite_remove));

        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite_remove));
        assertTrue(shown(details, R.id.action_favorite));
        screen.pause().resume();
        // After removal and a resume the list has no rows and the empty label shows again.
        assertEquals(0, ((ViewGroup) screen.get().findViewById(R.id.favoritesListview)).getChildCount());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.noFavoritesLabel).getVisibility());
    }

    @Test
    public void characterMadeFromThePersonaJoinsTheMainList() {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        // A new character left unnamed first: it must not keep the persona's character from being stored.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_character));
        // The new sheet is destroyed without a name being given, leaving an unnamed current
        // character.
        Robolectric.buildActivity(CharacterActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();
        // The main screen goes through stop, restart and resume as when returning to it.
        controller.pause().stop().restart().resume();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_persona));
        PersonaDetailsActivity_ details = generate(startNext(main, PersonaActivity_.class));
        Persona p = PersonaDetailsActivity_.currentPersona;

        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_generate_character));

        // The toast repeats the persona's name, unchanged in case.
        assertEquals(p.name + " has been added to your characters", ShadowToast.getTextOfLatestToast());
        main.onResume();
        ListView list = main.findViewById(R.id.charactersListview);
        View row = list.getAdapter().getView(0, null, list);
        // Like any listed character, the persona's name appears lower-cased in the row.
        assertEquals(p.name.toLowerCase(), ((TextView) row.findViewById(R.id.characterInfoName)).getText().toString());
        CharacterPlayer c = DataContainer.getInstance().listCharacters.get(0);
        assertEquals(p.species + " " + p.career + " " + p.age + " " + p.background,
                c.species + " " + c.career + " " + c.age + " " + c.background);
        assertTrue(storedCharacters().contains(p.name));
    }

    @Test
    public void generationRules() throws Exception {
        PersonaData data = data();
        // Sets the parsed data on the singleton so generatePersona can run without any screen.
        PersonaDataContainer.getInstance().setPersonaData(data);
        for (int i = 0; i < 300; i++) {
            // Cycles through three inputs, a hundred times each: i = 0, 3, … gives all-null
            // fields; i = 1, 4, … gives name, species and career with odd casing; i = 2, 5, …
            // gives empty name and career with only the species.
            String[] given = i % 3 == 0 ? new String[3] : i % 3 == 1
                    ? new String[]{"Nym", "wOOKIEE", "Pilot"} : new String[]{"", "Gungan", ""};
            Persona p = PersonaDataContainer.getInstance().generatePersona(given[0], given[1], given[2]);
            PersonaSpecies species = new PersonaSpecies("Gungan");
            // Looks up the generated species by name to get its age bounds; when no entry matches,
            // a PersonaSpecies named Gungan is used instead.
            for (PersonaSpecies s : data.listSpecies)
                if (s.name.equals(p.species)) species = s;
            // Age must lie from ageMin inclusive to ageMax exclusive.
            assertTrue(p.age + " " + p.species, p.age >= species.ageMin && p.age < species.ageMax);
            // No topic may be both liked and disliked.
            for (String like : p.likes)
                assertFalse(like, p.dislikes.contains(like));
            assertFalse(p.likes.isEmpty());
            // The background must contain none of these upper-case words (HE, HIS, CAREER, NAME,
            // NAME2, PLANET, TRAIT, RELATIVE, RELATIVE2) nor null as whole words; (?s) lets the
            // match span line breaks.
            assertFalse(p.background, p.background.matches("(?s).*\\b(HE|HIS|CAREER|NAME2?|PLANET|TRAIT|RELATIVE2?|null)\\b.*"));
            // Given fields are kept, with the species casing fixed, so "wOOKIEE" comes back as
            // "Wookiee".
            if (i % 3 == 1)
                assertEquals("Nym Wookiee Pilot", p.name + " " + p.species + " " + p.career);
            if (i % 3 == 2)
                assertEquals("Gungan", p.species);
        }
    }
}
