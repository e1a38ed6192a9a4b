/*
 * Robolectric tests of the profile screen against a GameServer started before each test and
 * stopped after it. They cover registration, sign-in, the signed-in menu, game-master loading,
 * loading from the clipboard, external links and the NFC entry. Controls are reached by their
 * visible text through click, and results are awaited through toast, which polls until the latest
 * toast starts with the given text. storeLogin and toast are static and package-visible so
 * NFCActivityTest can use them too. The main activity is kept so listed can resume it and count
 * rows after a load.
 */
package com.jalnotor.empire.legends.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.activities.NFCActivity;
import com.jalnotor.empire.legends.android.activities.NFCActivity_;
import com.jalnotor.empire.legends.android.activities.ProfileActivity;
import com.jalnotor.empire.legends.android.activities.ProfileActivity_;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile through the server stand-in; NFCActivityTest uses the static helpers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends AppTestBase {

    private GameServer server;
    private MainActivity_ main;
    private ProfileActivity_ profile;

    @Before
    public void startServer() throws Exception {
        server = new GameServer(0, "stubs/standin/accounts.json").useAsProxy();
        // isLoading is static, since Field.set with a null target works only on static fields, so
        // it is forced to false before each test whatever an earlier test left.
        Field loading = ProfileActivity.class.getDeclaredField("isLoading");
        loading.setAccessible(true);
        loading.set(null, false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores an account as a sign-in of an earlier run would have. */
    static void storeLogin() {
        // commit writes synchronously, so the saved account is in place before the next screen
        // reads the preferences.
        context().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("logins", "{\"login\":\"han\",\"password\":\"FALCON1\"}").commit();
    }

    /** Waits for a toast starting with the text. */
    static void toast(String text) throws InterruptedException {
        // String.valueOf turns a missing toast into "null", so polling before any toast appears
        // does not throw.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text));
        // Clearing the toasts makes a later call wait for a new toast; signInFaults expects the
        // same text twice in a row and would otherwise match the old one.
        ShadowToast.reset();
    }

    private void openProfile() {
        main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        profile = startNext(main, ProfileActivity_.class);
    }

    /** Taps the shown button or link showing the text. */
    private void click(int textId) {
        // findViewsWithText matches any view whose text contains the string, ignoring case.
        ArrayList<View> views = new ArrayList<>();
        profile.getWindow().getDecorView().findViewsWithText(views, profile.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Only shown views with a listener are tapped, so a matching label or a control in a
        // hidden form is skipped; if several qualify, each is tapped.
        for (View view : views)
            if (view.isShown() && view.hasOnClickListeners())
                view.performClick();
    }

    private TextView view(int id) {
        return profile.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private void type(int id, String text) {
        view(id).setText(text);
    }

    private void gmLoad(String login, String key, String name) {
        type(R.id.gmLoginEdit, login);
        type(R.id.gmSecretKeyEdit, key);
        type(R.id.gmCharacterNameEdit, name);
        click(R.string.gm_load);
    }

    private int listed() {
        // Resuming the main screen refreshes its list before the rows are counted.
        main.onResume();
        return ((ListView) main.findViewById(R.id.charactersListview)).getAdapter().getCount();
    }

    private int menuSize() {
        // Each call builds a new menu so the count follows the current sign-in state.
        MenuBuilder menu = new MenuBuilder(profile);
        profile.onCreateOptionsMenu(menu);
        profile.onPrepareOptionsMenu(menu);
        return menu.size();
    }

    @Test
    public void registerWithoutKeyGetsARandomOne() throws Exception {
        openProfile();
        // Tapping the create-profile text shows the registration form.
        click(R.string.create_profile);
        type(R.id.registerLogin, "luke");
        click(R.string.register);

        toast("Registration completed");
        assertTrue(profile.findViewById(R.id.profileLayout).isShown());
        // With no key typed, the generated password is seven characters, each a digit or an
        // upper-case letter.
        assertTrue(DataContainer.getInstance().password.matches("[0-9A-Z]{7}"));
    }

    @Test
    public void registerFaults() throws Exception {
        openProfile();
        click(R.string.create_profile);
        // A two-letter login is rejected on the field itself, with no server call.
        type(R.id.registerLogin, "lu");
        click(R.string.register);
        assertNotNull(view(R.id.registerLogin).getError());

        type(R.id.registerLogin, "Lando");
        click(R.string.register);
        toast("This login is already taken");

        // With the server stopped, the same registration gives the not-connected toast.
        server.stop();
        click(R.string.register);
        toast("You are not connected");
    }

    @Test
    public void signInShowsTheProfile() throws Exception {
        CharacterPlayer han = character("Han", "Human"), chewie = character("Chewbacca", "Wookiee");
        // The three stored characters give Characters: 3. The achievement strings hold two entries
        // ("3-7-") and one ("19-"), which add up to the expected 3. Chewbacca's 200 XP is the
        // highest.
        han.achievements = "3-7-";
        chewie.achievements = "19-";
        chewie.totalXP = 200;
        storeCharacters(han, chewie, character("Rey", "Human"));
        openProfile();
        click(R.string.got_profile);
        type(R.id.connectLogin, "lando");
        type(R.id.connectPassword, "cloud42");
        click(R.string.sign_in);

        toast("Welcome back, master lando");
        assertEquals("lando", text(R.id.profileLogin));
        assertEquals("Characters: 3", text(R.id.profileCharactersCount));
        assertEquals("Achievements: 3", text(R.id.profileAchievementsCount));
        assertEquals("Most experienced character: Chewbacca", text(R.id.profileExperimentedCharacter));
    }

    @Test
    public void signInFaults() throws Exception {
        openProfile();
        click(R.string.got_profile);
        // Empty fields are checked in order: the login error comes first, then the password error
        // once a login is given.
        click(R.string.sign_in);
        assertNotNull(view(R.id.connectLogin).getError());

        type(R.id.connectLogin, "lando");
        click(R.string.sign_in);
        assertNotNull(view(R.id.connectPassword).getError());

        type(R.id.connectPassword, "wrong");
        click(R.string.sign_in);
        toast("We are not able to authenticate you");

        type(R.id.connectLogin, "lobot");
        click(R.string.sign_in);
        toast("We are not able to authenticate you");
        // After failed attempts, no login is kept in memory or saved in the preferences.
        assertNull(DataContainer.getInstance().login);
        assertFalse(context().getSharedPreferences("prefs", Context.MODE_PRIVATE).contains("logins"));
    }

    @Test
    public void menuSecretKeyAndSignOut() throws Exception {
        storeLogin();
        openProfile();
        // Signed in, the menu has three items; after sign-out only one remains.
        assertEquals(3, menuSize());
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_secret_key));
        assertEquals("Your secret key is: FALCON1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_signout));
        toast("You are signed out");
        assertTrue(profile.findViewById(R.id.initProfileLayout).isShown());
        assertFalse(profile.findViewById(R.id.profileLayout).isShown());
        assertEquals(1, menuSize());
    }

    @Test
    public void gameMasterLoad() throws Exception {
        storeLogin();
        storeCharacters(character("Lando Calrissian", "Human"));
        openProfile();
        // The game-master form needs login, secret key and character name; the load button is
        // found by its text.
        gmLoad("lando", "CLOUD42", "Lando Calrissian");

        toast("This character will now be updated");
        // The loaded character has the same name as the stored one, so it updates that entry and
        // the list still holds one row.
        assertEquals(1, listed());
        assertEquals(15000, DataContainer.getInstance().listCharacters.get(0).credits);
        assertEquals("lando", DataContainer.getInstance().listFriends.get(0).login);
    }

    @Test
    public void gameMasterLoadFaults() throws Exception {
        storeLogin();
        openProfile();
        // The faults are tried in order: empty fields, unknown player, wrong key, unknown
        // character; none of them adds to the list.
        click(R.string.gm_load);
        toast("Login, secret key and character name are needed");
        gmLoad("lobot", "CLOUD42", "Lando Calrissian");
        toast("There is no player with this name");
        gmLoad("lando", "CLOUD43", "Lando Calrissian");
        toast("We are not able to authenticate you");
        gmLoad("lando", "CLOUD42", "Lobot");
        toast("This player has no character with this name");
        assertEquals(0, listed());
    }

    @Test
    public void loadFromClipboard() throws Exception {
        openProfile();
        click(R.string.load_from_clipboard);
        toast("The clipboard is empty");

        ClipboardManager clipboard = profile.getSystemService(ClipboardManager.class);
        // Text that is not a character gives its own toast, distinct from the empty-clipboard one.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "not a character"));
        click(R.string.load_from_clipboard);
        toast("The clipboard does not hold a character");

        String json = new Gson().toJson(character("Leia", "Human"));
        // The clipboard payload is the Gson JSON of the character encoded as Base64.
        clipboard.setPrimaryClip(ClipData.newPlainText("", Base64.getEncoder().encodeToString(json.getBytes())));
        click(R.string.load_from_clipboard);
        toast("Leia has been added to your characters");
        assertEquals(1, listed());
    }

    @Test
    public void onlineAndTermsLinks() {
        openProfile();
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_online));
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // terms link.
        assertEquals("http://holocron-server.example/", shadowOf(profile).getNextStartedActivity().getDataString());

        click(R.string.create_profile);
        click(R.string.accept_cgu);
        assertEquals("http://holocron-server.example/#cgu", shadowOf(profile).getNextStartedActivity().getDataString());
    }

    @Test
    public void loadFromNFC() {
        // The NFC load entry opens the NFC screen only when the device reports the NFC feature;
        // the screen opens in receive mode.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        storeLogin();
        openProfile();
        click(R.string.load_from_nfc);
        assertEquals(NFCActivity.NFCActionType.Receive, startNext(profile, NFCActivity_.class).actionType);
    }
}
