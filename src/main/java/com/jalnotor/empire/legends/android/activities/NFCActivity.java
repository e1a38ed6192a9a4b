/*
 * Moves characters between devices over NFC in one of three modes, picked by the integer extra
 * "nfc" as an index into NFCActionType. Send registers a Beam callback that pushes the current
 * character as JSON. Write arms foreground tag dispatch and writes the account login, password and
 * character name to a tag, while Receive arms the same dispatch and reads what arrives. Incoming
 * payloads go through processIntent, which either stores a beamed character directly or passes tag
 * credentials to validateGMAction, whose callback loadGMDataCompleted closes the screen.
 * nfcAdapter, set during bindData, is shared by all these steps, and actionType decides what
 * onNewIntent does with a tag.
 */
package com.jalnotor.empire.legends.android.activities;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.interfaces.IGMFeatures;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.PrefsManager;
import com.jalnotor.empire.legends.android.tools.UIHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_nfc)
public class NFCActivity extends EmpireActivity implements NfcAdapter.CreateNdefMessageCallback, IGMFeatures {

    public enum NFCActionType {
        Send,
        Write,
        Receive
    }

    @ViewById
    LinearLayout nfcBeamLayout, nfcTagLayout, nfcReceiveBeamLayout;

    @ViewById
    TextView nfcBeamTitle, nfcTagTitle, nfcTagSuccess, nfcReceiveBeamTitle;

    private NfcAdapter nfcAdapter;
    /**
     * Stays Send when the launching intent has no "nfc" extra.
     */
    public NFCActionType actionType = NFCActionType.Send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A beam or tag can start the app here: its data is then loaded as MainActivity does.
        if (DataContainer.getInstance().prefs == null) {
            PrefsManager.init(this);
            DataContainer.getInstance().initPrefs(this);
        }
    }

    @AfterViews
    public void bindData() {

        nfcTagTitle.setTypeface(FontManager.Starjedi);
        nfcBeamTitle.setTypeface(FontManager.Starjedi);
        nfcReceiveBeamTitle.setTypeface(FontManager.Starjedi);
        // Also assigns nfcAdapter, so it must run before the switch below; with no adapter the
        // toast shows and Send registers nothing.
        if (!this.checkIfNFCAvailable()) {
            UIHelper.toast(this, getString(R.string.nfc_not_enabled));
        }

        try {

            // Throws when the intent carries no extras at all, which the catch turns into
            // finish().
            if (getIntent().getExtras().containsKey("nfc")) {
                int nfcAction = getIntent().getExtras().getInt("nfc");
                // The extra is an ordinal: 0 gives Send, 1 Write and 2 Receive; any other value
                // throws and closes the screen.
                actionType = NFCActionType.values()[nfcAction];
            }

            switch (actionType) {
                case Send:
                    shareViaNFC();
                    break;
                case Write:
                    this.nfcTagLayout.setVisibility(View.VISIBLE);
                    startWriteOnNFCTag();
                    break;
                case Receive:
                    this.nfcReceiveBeamLayout.setVisibility(View.VISIBLE);
                    // Receive uses the same tag dispatch as Write; onNewIntent tells them apart
                    // through actionType.
                    startWriteOnNFCTag();
                    break;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        // The check below reads the launching intent, so a screen started by the system for a
        // discovered NDEF message processes it at once; intents delivered later to onNewIntent are
        // not seen there because setIntent is never called.
        super.onResume();
        // On Nfc intercepted
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()))
            processIntent(getIntent());
        // onPause disables the foreground dispatch, so waiting for a tag starts again here.
        if (nfcAdapter != null && actionType != NFCActionType.Send)
            startWriteOnNFCTag();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dispatch must not outlive the foreground; onResume turns it back on for Write and
        // Receive.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    private void shareViaNFC() {
        this.nfcBeamLayout.setVisibility(View.VISIBLE);
        // Without an adapter the Beam layout still shows but no callback is registered.
        if (nfcAdapter != null)
            nfcAdapter.setNdefPushMessageCallback(this, this);
    }

    @TargetApi(14)
    private boolean checkIfNFCAvailable() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // getDefaultAdapter returns null on devices without NFC hardware.
        if (nfcAdapter == null)
            return false;
        return true;
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // Beam always sends the full character, never the credential form.
        return createNdefMessage(false);
    }

    public NdefMessage createNdefMessage(boolean isTagMessage) {
        // With no current character there is no message, so Beam pushes nothing.
        if (DataContainer.getInstance().currentCharacter == null)
            return null;

        try {
            byte[] bytes;
            if (isTagMessage) {
                // Tag payload is a small JSON object holding the three keys that processIntent
                // later looks for.
                JSONObject rootObject = new JSONObject();
                rootObject.put("login", DataContainer.getInstance().login);
                rootObject.put("password", DataContainer.getInstance().password);
                rootObject.put("characterName", DataContainer.getInstance().currentCharacter.name);
                bytes = rootObject.toString().getBytes();
            } else
                bytes = DataContainer.getInstance().getGson().toJson(DataContainer.getInstance().currentCharacter).getBytes();

            // Both payload kinds use the same MIME type, so the receiver can tell them apart only
            // by their content.
            NdefRecord ndefRecord = NdefRecord.createMime("application/vnd.com.jalnotor.empire.android.beam", bytes);

            NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{ndefRecord});
            return ndefMessage;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @UiThread
    public void startWriteOnNFCTag() {
        try {
            // The pending intent reopens this same class with SINGLE_TOP, so a running instance
            // receives the tag in onNewIntent instead of being recreated.
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter[] iFilters = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
            // Only tags supporting the Ndef technology are dispatched here.
            String[][] mTechLists = new String[][]{new String[]{Ndef.class.getName()}};
            // Throws when nfcAdapter is null; the catch below reports it with the write-error
            // toast.
            nfcAdapter.enableForegroundDispatch(this, pi, iFilters, mTechLists);
        }
        catch (Exception it) {
            it.printStackTrace();
            super.toast(getString(R.string.error_write_nfc_tag));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // Send mode ignores tags; the tag object comes from the intent extra.
        if (actionType == NFCActionType.Write)
            writeOnNFCTag(Ndef.get(tag));
        else if (actionType == NFCActionType.Receive)
            processIntent(intent);
    }

    @Background
    protected void writeOnNFCTag(Ndef ndef) {
        try {
            // Runs off the main thread because connect and write block on tag I/O.
            ndef.connect();
            ndef.writeNdefMessage(createNdefMessage(true));

            toast(getString(R.string.nfc_tag_saved));
            // The screen closes only after a successful write; on failure it stays open so another
            // tag can be tried.
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            toast(getString(R.string.error_write_nfc_tag));
        } finally {
            try {
                // Closing runs after both success and failure, and its own errors are only logged.
                ndef.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Parses the NDEF Message from the intent and loads the character it contains
     */
    void processIntent(Intent intent) {
        // Below API 14 incoming intents are ignored.
        if (Build.VERSION.SDK_INT >= 14) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES);
            // A blank tag carries no message
            if (rawMsgs == null) {
                toast(getString(R.string.error_write_nfc_tag));
                return;
            }
            // only the first message is read
            NdefMessage msg = (NdefMessage) rawMsgs[0];
            // Only the first record is used, decoded with the platform default charset, matching
            // getBytes on the sending side.
            String data = new String(msg.getRecords()[0].getPayload());

            // The choice rests on substrings, not parsed keys: a tag written in Write mode
            // contains all three words and goes to the server lookup, and any other payload is
            // read as a beamed character.
            if (data.contains("login") && data.contains("password") && data.contains("characterName"))
                loadCharacterFromTag(data);
            else
                loadCharacterFromBeam(data);
        }
    }

    @Background
    void loadCharacterFromBeam(String data) {
        try {
            Type characterType = new TypeToken<CharacterPlayer>() {}.getType();
            // addOrReplaceCharacter stores the parsed character, replacing one already held.
            CharacterPlayer characterPlayer = DataContainer.getInstance().getGson().fromJson(data, characterType);
            DataContainer.getInstance().addOrReplaceCharacter(characterPlayer);

            toast(String.format(getString(R.string.nfc_saved_from_beam), characterPlayer.name));

        } catch (Exception ex) {
            ex.printStackTrace();
            toast(getString(R.string.error_write_nfc_tag));
        }
        // The screen closes whether or not parsing succeeded.
        finish();
    }

    @Background
    void loadCharacterFromTag(String data) {
        try {

            JSONObject rootObject = new JSONObject(data);
            String login = rootObject.getString("login");
            String password = rootObject.getString("password");
            String character = rootObject.getString("characterName");

            // Passing true leaves the friends list unchanged, and this activity receives the
            // loadGMDataCompleted callback.
            validateGMAction(login, password, character, true, this);

        } catch (Exception ex) {
            // A payload missing one of the three keys throws here, and the screen then stays open.
            ex.printStackTrace();
            toast(getString(R.string.error_write_nfc_tag));
        }

    }

    @Override
    @UiThread
    public void loadGMDataCompleted() {
        // Reached only when the server lookup found the named character.
        UIHelper.toast(this, getString(R.string.nfc_loaded_from_tag));
        finish();
    }
}
