/*
 * Robolectric tests of the main character list. They cover listing stored characters, creating a
 * character from the menu, opening a character by tapping its row, and the menu entries for the
 * profile and persona screens. Characters are seeded with storeCharacters, and screens are opened
 * through startMain and startNext from AppTestBase. Each test then reads DataContainer's
 * singleton: listCharacters for the stored list and currentCharacter for the one being shown. The
 * list only refreshes when onResume is called on the main activity, so tests call it by hand after
 * changing data elsewhere.
 */
package com.jalnotor.empire.legends.android;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.activities.CharacterActivity;
import com.jalnotor.empire.legends.android.activities.PersonaActivity_;
import com.jalnotor.empire.legends.android.activities.ProfileActivity_;
import com.jalnotor.empire.legends.android.tools.DataContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import android.app.AlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Builds the row through the adapter with a null convertView, so a fresh row is inflated even
     * if none is on screen, and reads its name label.
     */
    private static String rowName(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.characterInfoName)).getText().toString();
    }

    @Test
    public void listsTheStoredCharacters() {
        storeCharacters(character("Han Solo", "Human"), character("Chewbacca", "Wookiee"));

        ListView list = startMain().findViewById(R.id.charactersListview);

        assertEquals(2, list.getAdapter().getCount());
        // The list shows names lower-cased and in stored order, so "Han Solo" stored first comes
        // back as "han solo" at position 0.
        assertEquals("han solo", rowName(list, 0));
        assertEquals("chewbacca", rowName(list, 1));
    }

    @Test
    public void newCharacterJoinsTheListOnceNamed() {
        MainActivity_ main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_character));

        CharacterActivity sheet = startNext(main, CharacterActivity.class);
        // The new sheet starts with an unnamed current character, and nothing is added to the list
        // before the name dialog is validated.
        assertNull(DataContainer.getInstance().currentCharacter.name);
        assertTrue(DataContainer.getInstance().listCharacters.isEmpty());

        AlertDialog dialog = tapSection(sheet, R.id.infoFragment);
        ((EditText) dialog.findViewById(R.id.characterInfoNameEdit)).setText("Lando");
        validate(dialog);

        // The list only picks up the named character once the main screen is resumed.
        main.onResume();
        assertEquals("lando", rowName((ListView) main.findViewById(R.id.charactersListview), 0));
    }

    @Test
    public void tapOnARowOpensThatCharacter() {
        storeCharacters(character("Han Solo", "Human"), character("Chewbacca", "Wookiee"));
        MainActivity_ main = startMain();
        ListView list = main.findViewById(R.id.charactersListview);

        shadowOf(list).performItemClick(1);

        startNext(main, CharacterActivity.class);
        // The tapped row's object itself becomes the current character, so edits on the sheet
        // change the listed entry.
        assertSame(DataContainer.getInstance().listCharacters.get(1), DataContainer.getInstance().currentCharacter);
        assertEquals("Chewbacca", DataContainer.getInstance().currentCharacter.name);
    }

    @Test
    public void menuOpensProfileAndPersona() {
        MainActivity_ main = startMain();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        startNext(main, ProfileActivity_.class);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_persona));
        startNext(main, PersonaActivity_.class);
        // Both menu entries start their screens while the main activity stays open.
        assertFalse(main.isFinishing());
    }
}
