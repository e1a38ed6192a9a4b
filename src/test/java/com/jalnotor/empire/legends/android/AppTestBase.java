package com.jalnotor.empire.legends.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.jalnotor.empire.legends.android.activities.CharacterActivity;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the Robolectric tests: each test starts with no DataContainer, as a new
 * process of the app would.
 */
public abstract class AppTestBase {

    @Before
    public void resetDataContainer() throws Exception {
        Field instance = DataContainer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static CharacterPlayer character(String name, String species) {
        CharacterPlayer character = new CharacterPlayer();
        character.name = name;
        character.species = species;
        character.career = "Smuggler";
        return character;
    }

    /** Stores the characters where the app keeps them, as an earlier run of the app would have. */
    protected static void storeCharacters(CharacterPlayer... characters) {
        context().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("characters", new Gson().toJson(Arrays.asList(characters))).commit();
    }

    protected static MainActivity_ startMain() {
        return Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    /** Opens the sheet of the character as the user would: stored, listed, tapped. */
    protected static CharacterActivity openSheet(CharacterPlayer character) {
        storeCharacters(character);
        MainActivity_ main = startMain();
        shadowOf((ListView) main.findViewById(R.id.charactersListview)).performItemClick(0);
        return startNext(main, CharacterActivity.class);
    }

    /** Starts the activity that the given one started last, checking its class. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Taps a section of a screen where no row or label of its own takes the tap; returns the dialog it opened. */
    protected static AlertDialog tapSection(FragmentActivity activity, int fragmentId) {
        activity.getSupportFragmentManager().findFragmentById(fragmentId).getView().performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses the dialog's validate button; the dialog hands the click on through the main looper. */
    protected static void validate(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
