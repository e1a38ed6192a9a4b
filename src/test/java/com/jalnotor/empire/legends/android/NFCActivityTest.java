/*
 * Robolectric tests of the NFC screen, reached from a character sheet, from the profile screen or
 * straight from a beamed message. It is checked in four modes: sharing by beam, writing a tag,
 * receiving, and running on a device without NFC. setUp turns on the NFC system feature and seeds
 * one character and a saved sign-in. It also clears the static written/fail state of the
 * ShadowNdef class used for tag writes, and starts a GameServer for the account calls. Tags come
 * from ShadowNfcAdapter.createMockTag, and beams are NdefMessages with one record of MIME type.
 * Asynchronous results are waited for through the toast helper and await until the activity
 * finishes.
 */
package com.jalnotor.empire.legends.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Looper;
import android.widget.ListView;

import com.jalnotor.empire.legends.android.activities.CharacterActivity;
import com.jalnotor.empire.legends.android.activities.NFCActivity_;
import com.jalnotor.empire.legends.android.activities.ProfileActivity_;
import com.jalnotor.empire.legends.android.tools.DataContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.GameServer;
import standin.ShadowNdef;

import static com.jalnotor.empire.legends.android.ProfileActivityTest.storeLogin;
import static com.jalnotor.empire.legends.android.ProfileActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNdef.class)
public class NFCActivityTest extends AppTestBase {

    /**
     * The MIME type of the beam record; shareBeamsTheCurrentCharacter checks that the shared
     * record carries exactly this type.
     */
    private static final String MIME = "application/vnd.com.jalnotor.empire.android.beam";
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // ShadowNdef keeps its fail flag and last written message in static fields, so they are
        // cleared before each test; otherwise writeTagFails would make later writes fail.
        ShadowNdef.reset();
        server = new GameServer(0, "stubs/standin/accounts.json").useAsProxy();
        // Without this feature the screen shows the "not available" toast instead of working, as
        // withoutAdapter checks.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        storeCharacters(character("Han", "Human"));
        // The saved account is what writeTag later finds in the written payload.
        storeLogin();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the first character's sheet and picks an NFC entry of its menu. */
    private static ActivityController<NFCActivity_> fromSheet(int menuId) {
        CharacterActivity sheet = openListed(startMain(), 0);
        sheet.onOptionsItemSelected(new RoboMenuItem(menuId));
        return started(sheet);
    }

    /**
     * Builds the NFC activity from the intent the given activity last started and runs it through
     * setup, which brings it to the resumed state.
     */
    private static ActivityController<NFCActivity_> started(Activity from) {
        return Robolectric.buildActivity(NFCActivity_.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    /**
     * A tag discovery intent carrying a mock tag, delivered to the running activity through
     * newIntent.
     */
    private static Intent tag() {
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag());
    }

    /**
     * Wraps the payload as a single MIME record of the beam type inside a discovered NDEF message,
     * as a beam from another device would arrive.
     */
    private static Intent beam(String payload) {
        NdefMessage message = new NdefMessage(NdefRecord.createMime(MIME, payload.getBytes()));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
    }

    @Test
    public void shareBeamsTheCurrentCharacter() {
        NFCActivity_ nfc = fromSheet(R.id.action_nfc_share).get();

        // In share mode the activity registers itself as the adapter's push callback, so the
        // message is built on demand.
        assertSame(nfc, shadowOf(NfcAdapter.getDefaultAdapter(nfc)).getNdefPushMessageCallback());
        // The event is unused by the check, so null is passed; only the first record is inspected.
        NdefRecord record = nfc.createNdefMessage((NfcEvent) null).getRecords()[0];
        assertEquals(MIME, record.toMimeType());
        assertEquals(new String(record.getPayload()), DataContainer.getInstance().getGson().toJson(DataContainer.getInstance().currentCharacter));
    }

    @Test
    public void writeTag() throws Exception {
        ActivityController<NFCActivity_> nfc = fromSheet(R.id.action_nfc_write);
        // The screen turned off and on: the tag is still awaited, not left to another activity.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(nfc.get());
        // Pausing and handing foreground dispatch to another activity mimics the screen going off
        // and on; after resume the NFC activity must hold dispatch again.
        nfc.pause();
        adapter.enableForegroundDispatch(startMain(), null, null, null);
        nfc.resume();
        // Runs posted main-looper work so the re-enabled dispatch is in place before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(nfc.get(), shadowOf(adapter).getEnabledActivity());
        nfc.newIntent(tag());

        toast("The tag is written");
        await(nfc.get()::isFinishing);
        // The written payload joins the stored sign-in with the name of the character seeded in
        // setUp.
        assertEquals("{\"login\":\"han\",\"password\":\"FALCON1\",\"characterName\":\"Han\"}",
                new String(ShadowNdef.written.getRecords()[0].getPayload()));
    }

    @Test
    public void writeTagFails() throws Exception {
        // Makes the shadowed tag write fail.
        ShadowNdef.fail = true;
        ActivityController<NFCActivity_> nfc = fromSheet(R.id.action_nfc_write);
        nfc.newIntent(tag());

        toast("The NFC exchange failed");
        // After a failed write the activity stays open.
        assertFalse(nfc.get().isFinishing());
    }

    @Test
    public void withoutAdapter() throws Exception {
        // Overrides the feature set in setUp, so the adapter is missing.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        fromSheet(R.id.action_nfc_share);
        toast("NFC is not available on this device");
    }

    @Test
    public void beamStartingTheAppIsStored() throws Exception {
        // The activity is launched directly with the beam as its intent, as when a beam starts the
        // app, with no sheet or profile screen before it.
        Robolectric.buildActivity(NFCActivity_.class, beam(DataContainer.getInstance().getGson().toJson(character("Leia", "Human")))).setup();
        toast("Leia has been added to your characters");

        String stored = storedCharacters();
        // The received character is added alongside the one seeded in setUp, and both reach the
        // stored data.
        assertTrue(stored, stored.contains("\"Han\"") && stored.contains("\"Leia\""));
    }

    @Test
    public void receiveCharacterOrTag() throws Exception {
        MainActivity_ main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        ProfileActivity_ profile = startNext(main, ProfileActivity_.class);
        // The profile's load label opens the NFC screen in receive mode.
        profile.findViewById(R.id.loadFromNFCLabel).performClick();
        ActivityController<NFCActivity_> nfc = started(profile);
        // In receive mode a plain tag gives the failure toast, while a character beam then adds
        // the character and closes the screen.
        nfc.newIntent(tag());
        toast("The NFC exchange failed");
        nfc.newIntent(beam(DataContainer.getInstance().getGson().toJson(character("Leia", "Human"))));
        toast("Leia has been added to your characters");
        await(nfc.get()::isFinishing);

        profile.findViewById(R.id.loadFromNFCLabel).performClick();
        nfc = started(profile);
        // An account-style payload with login, password and character name takes the tag path,
        // which loads that character.
        nfc.newIntent(beam("{\"login\":\"lando\",\"password\":\"cloud42\",\"characterName\":\"Lando Calrissian\"}"));
        toast("The character of the tag is loaded");
        assertTrue(nfc.get().isFinishing());
        main.onResume();
        // Han from setUp, Leia from the first beam and Lando from the tag make three rows once the
        // main list is resumed.
        assertEquals(3, ((ListView) main.findViewById(R.id.charactersListview)).getAdapter().getCount());
    }
}
