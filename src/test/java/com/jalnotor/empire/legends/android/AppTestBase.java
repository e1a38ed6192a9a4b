package com.jalnotor.empire.legends.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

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
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    /** The characters as the app stored them, in its JSON. */
    protected static String storedCharacters() {
        return context().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("characters", "");
    }

    protected static MainActivity_ startMain() {
        return Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    /** Taps a character's row on the main screen and starts the sheet it opens. */
    protected static CharacterActivity openListed(MainActivity_ main, int position) {
        shadowOf((ListView) main.findViewById(R.id.charactersListview)).performItemClick(position);
        return startNext(main, CharacterActivity.class);
    }

    /** Opens the sheet of the character as the user would: stored, listed, tapped. */
    protected static CharacterActivity openSheet(CharacterPlayer character) {
        storeCharacters(character);
        return openListed(startMain(), 0);
    }

    /** Waits for the app's background threads, running what they post to the main thread. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A content provider of the device or of another app; the tests override what they need. */
    public static class ProviderStandIn extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) { return null; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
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

    /** Holds a finger on the view past the long-press delay, then lifts it. */
    protected static void longPress(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the dialog's validate button; the dialog hands the click on through the main looper. */
    protected static void validate(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
