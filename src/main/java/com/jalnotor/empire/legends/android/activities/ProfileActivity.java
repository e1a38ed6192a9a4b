/*
 * Profile screen that lets a user register, sign in, view a profile summary, import a character
 * from the clipboard or NFC, and submit game-master character details. Before sign-in the init
 * layouts offer register and sign-in forms. After a successful registration or sign-in the
 * credentials go to the DataContainer singleton, hideAllInitLayouts swaps in the profile and GM
 * layouts, and fillProfile summarizes the stored characters. Network calls run in @Background
 * methods that set a class-wide isLoading flag and hand their raw response to @UiThread completion
 * methods, which clear the flag and parse the result. Menu items and visible options depend on
 * isSignedIn.
 */
package com.jalnotor.empire.legends.android.activities;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.interfaces.IGMFeatures;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.models.Player;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.NetworkHelper;
import com.jalnotor.persona.android.tools.RandomExtension;
import com.jalnotor.empire.legends.android.tools.Strings;
import com.jalnotor.empire.legends.android.tools.TaskHelper;
import com.jalnotor.empire.legends.android.tools.UIHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_profile)
public class ProfileActivity extends EmpireActivity implements IGMFeatures{

    /**
     * Terms-of-use page opened in a browser by CGUClick.
     */
    private static final String CGULINK = "http://holocron-server.example/#cgu";
    /**
     * Shared by every instance and by both the registration and the sign-in request, so only one
     * of them runs at a time. It is set under the class lock and cleared on the main thread by
     * whichever completion method runs.
     */
    private static volatile boolean isLoading = false;

    /**
     * Set only by checkIfNFCAvailable, so it stays null, and every NFC path is skipped, unless
     * bindData took the signed-in, API 14+ branch.
     */
    NfcAdapter mNfcAdapter;

    @ViewById EditText registerLogin;
    @ViewById EditText registerSecretKey;
    @ViewById EditText connectLogin;
    @ViewById EditText connectPassword;
    @ViewById LinearLayout initProfileLayout;
    @ViewById LinearLayout profileLayout;
    @ViewById LinearLayout signInLayout;
    @ViewById LinearLayout createProfileLayout;
    @ViewById LinearLayout GMLayout;
    @ViewById EditText gmLoginEdit;
    @ViewById EditText gmSecretKeyEdit;
    @ViewById EditText gmCharacterNameEdit;
    @ViewById TextView loadFromMailLabel;
    @ViewById TextView acceptCGULabel;
    @ViewById TextView createProfileTitle;
    @ViewById TextView GMFeaturesTitle;
    @ViewById TextView profileTitle;
    @ViewById TextView signInTitle;
    @ViewById TextView newProfileTitle;
    @ViewById TextView profileLogin;
    @ViewById TextView profileCharactersCount;
    @ViewById TextView profileAchievementsCount;
    @ViewById TextView profileExperimentedCharacter;
    @ViewById TextView loadFromNFCLabel;
    @ViewById TextView profileHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void bindData(){
        // Runs once the annotated views are bound, so every @ViewById field is non-null from here
        // on.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        createProfileTitle.setTypeface(FontManager.Starjedi);
        profileTitle.setTypeface(FontManager.Starjedi);
        signInTitle.setTypeface(FontManager.Starjedi);
        newProfileTitle.setTypeface(FontManager.Starjedi);
        GMFeaturesTitle.setTypeface(FontManager.Starjedi);

        // A stored session skips the forms and shows the profile and GM layouts straight away.
        if(isSignedIn()) {
            hideAllInitLayouts();
        }

        connectPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    validateLogin(v);
                    handled = true;
                }
                return handled;
            }
        });

        // The && short-circuits, so checkIfNFCAvailable (and the assignment of mNfcAdapter) only
        // happens for a signed-in user on API 14 or later.
        if(isSignedIn() && Build.VERSION.SDK_INT >= 14 && checkIfNFCAvailable())
            loadFromNFCLabel.setVisibility(View.VISIBLE);

        initIMEActions();

        // Below API 11 the mail-load option is removed from the layout entirely with GONE.
        if(Build.VERSION.SDK_INT < 11)
            loadFromMailLabel.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case still falls through to the super call below, so the parent also sees the
        // selected item.
        switch (item.getItemId()) {
            case R.id.action_online:
                TaskHelper.browserTask(this, "http://holocron-server.example/");
                break;

            case R.id.action_signout:
                this.signOut();
                break;

            case R.id.action_secret_key:
                this.displaySecretKey();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sign-out and secret-key items are removed on each menu preparation while nobody is
        // signed in.
        if(!isSignedIn()){
            menu.removeItem(R.id.action_signout);
            menu.removeItem(R.id.action_secret_key);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded because mNfcAdapter may never have been set; a failure here is only logged.
        if(mNfcAdapter != null) {
            try {
                mNfcAdapter.disableForegroundDispatch(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent i) {
        if(mNfcAdapter != null) {
            try {
                // Parse the intent
                Parcelable[] NDEFMessages = i.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                if (NDEFMessages != null && NDEFMessages.length > 0) {
                    NdefMessage ndef = (NdefMessage) NDEFMessages[0];
                    NdefRecord[] records = ndef.getRecords();
                    if (records.length > 0) {
                        NdefRecord r = records[0];
                        getProfileFromNFC(new String(r.getPayload()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void displaySecretKey() {
        // The stored secret key is appended to the localized prefix and shown in a dialog.
        UIHelper.alertDialog(this, getString(R.string.your_secret_key_is_)+DataContainer.getInstance().password, getString(R.string.secret_key));
    }

    private void signOut() {
        // Clears the stored session before showing the forms again, so later isSignedIn checks see
        // the signed-out state.
        DataContainer.getInstance().signout();
        showAllInitLayouts();
        UIHelper.toast(this, getString(R.string.signed_out_message));
    }

    private void fillProfile() {
        // Init info
        if(isSignedIn()) {
            profileLogin.setTypeface(FontManager.RobotoLight);
            profileLogin.setText(DataContainer.getInstance().login);

            int characterCount = DataContainer.getInstance().listCharacters.size();
            profileCharactersCount.setText(String.format(getString(R.string.characters_count), characterCount));

            int achievementFarmed = 0;
            CharacterPlayer bestCharacter = null;
            for (CharacterPlayer player: DataContainer.getInstance().listCharacters) {
                // Counts the dashes in the achievements string. The -1 limit keeps trailing empty
                // parts, so "a-b-" splits into three parts and adds 2, while "" gives one part and
                // adds 0.
                achievementFarmed += player.achievements.split("-", -1).length - 1;

                // The strict < keeps the earlier character on a tie. With an empty list
                // bestCharacter stays null and the label keeps its old text.
                if(bestCharacter == null || bestCharacter.totalXP < player.totalXP)
                    bestCharacter = player;
            }
            profileAchievementsCount.setText(String.format(getString(R.string.achievements_count), achievementFarmed));

            if(bestCharacter != null)
                profileExperimentedCharacter.setText(String.format(getString(R.string.most_experimented_character), bestCharacter.name));
        }
    }

    public void createProfileClick(View view) {
        // Shows the register form and focuses its login field only if the form was hidden. The
        // sign-in form is always hidden, so at most one of the two is visible.
        if(createProfileLayout.getVisibility() == View.GONE) {
            createProfileLayout.setVisibility(View.VISIBLE);
            requestFocusOnEditText(registerLogin);
        }
        signInLayout.setVisibility(View.GONE);

        hideHint();
    }

    public void gotProfileClick(View view) {
        // Mirror of createProfileClick: shows the sign-in form and hides the register form.
        if(signInLayout.getVisibility() ==  View.GONE){
            signInLayout.setVisibility(View.VISIBLE);
            requestFocusOnEditText(connectLogin);
        }
        createProfileLayout.setVisibility(View.GONE);

        hideHint();
    }

    private void hideHint(){
        if(profileHint.getVisibility() == View.VISIBLE)
            profileHint.setVisibility(View.GONE);
    }

    public void validateRegistration(View view) {
        // Both fields are trimmed. A login shorter than three characters after trimming only shows
        // a field error and sends nothing.
        String login = registerLogin.getText().toString().trim();
        String secretKey = registerSecretKey.getText().toString().trim();

        // Validation of fields
        if(Strings.isNullOrEmpty(login) || login.length() < 3) {
            registerLogin.setError(getString(R.string.you_need_a_login_with_at_least_three_characters));
        }
        else {
            registerLogin.setError(null);
            requestForRegistration(login, secretKey);
        }
    }

    @Background
    protected void requestForRegistration(String login, String secretKey) {

        // Checking and setting isLoading under the class lock lets only one request start. A
        // second call while loading returns silently, without error or progress bar.
        synchronized (ProfileActivity.class) {
            if(isLoading)
                return;

            isLoading = true;
        }
        displayProgressBar(true);

        // A blank secret key is replaced with a 7-character string from RandomExtension, and that
        // value is what gets stored on success.
        if(Strings.isNullOrEmpty(secretKey))
            secretKey = RandomExtension.generateRandomString(7);

        String result = null;
        try {
            // Login and key are URL-encoded as query parameters. An exception leaves result null,
            // which the completion method treats as a connection problem.
            result = NetworkHelper.HttpRequest("http://holocron-server.example/" + "register" + "?login=" + URLEncoder.encode(login, "UTF-8") + "&password=" + URLEncoder.encode(secretKey, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestForRegistrationCompleted(result, login, secretKey);
    }

    @UiThread
    protected void requestForRegistrationCompleted(String result, String login, String secretKey) {
        // Cleared first so that every outcome below, including a JSON error, allows a new request.
        isLoading = false;
        displayProgressBar(false);

        if (result == null){
            alertConnexion();
        }
        else {
            try {
                JSONObject obj = new JSONObject(result);
                // The "result" field is lower-cased before comparison, so "OK" counts as success.
                // A missing field throws JSONException and falls through to the generic error
                // toast.
                result = obj.getString("result").toLowerCase();
                if (result.equals("already taken"))
                    UIHelper.toast(this, getString(R.string.this_login_is_already_taken_can_you_choose_another_one_));
                else if (result.equals("ok")) {
                    // Credentials are stored and saved only on "ok", and then the profile view is
                    // shown.
                    DataContainer.getInstance().login = login;
                    DataContainer.getInstance().password = secretKey;
                    DataContainer.getInstance().savePlayer();

                    hideAllInitLayouts();
                    UIHelper.toast(this, getString(R.string.registration_completed));
                }
                else {
                    UIHelper.toast(this, getString(R.string.i_sense_a_disturbance_in_the_force_maybe_you_should_retry_to_launch_the_app));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                UIHelper.toast(this, getString(R.string.i_sense_a_disturbance_in_the_force_maybe_you_should_retry_to_launch_the_app));
            }
        }

    }

    public void validateLogin(View view) {
        // Unlike registration, these values are not trimmed, so surrounding spaces are sent to the
        // server as typed.
        String login = connectLogin.getText().toString();
        String secretKey = connectPassword.getText().toString();

        if(Strings.isNullOrEmpty(login)) {
            connectLogin.setError(getString(R.string.our_holocrons_need_your_login_to_sign_you_in));
        }
        else {
            connectLogin.setError(null);
            if(Strings.isNullOrEmpty(secretKey)) {
                connectPassword.setError(getString(R.string.validation_signin_secret_key));
            }
            else {
                connectPassword.setError(null);
                // The login is checked first; the secret-key error appears only once a login is
                // present.
                requestLogin(login, secretKey);
            }
        }
    }

    @Background
    protected void requestLogin(String login, String secretKey) {
        // Same single-request guard as requestForRegistration, sharing the same isLoading flag.
        synchronized (ProfileActivity.class) {
            if(isLoading)
                return;

            isLoading = true;
        }
        displayProgressBar(true);

        String result = null;
        try {
            result = NetworkHelper.HttpRequest("http://holocron-server.example/" + "load" + "?login=" + URLEncoder.encode(login, "UTF-8") + "&password=" + URLEncoder.encode(secretKey, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        validateLoginCompleted(result, login, secretKey);
    }

    @UiThread
    protected void validateLoginCompleted(String result, String login, String secretKey) {
        // Clears the shared flag before handling the response, so a failed sign-in can be retried.
        isLoading = false;
        displayProgressBar(false);

        if(result == null){
            alertConnexion();
        }
        else {
            try {
                // Any response containing a "result" key is treated as an authentication failure,
                // and any other text counts as success.
                if (result.contains("\"result\":")) {
                    UIHelper.toast(this, getString(R.string.we_are_not_able_to_authenticate_you_on_our_holocrons_can_you_check_your_information_));
                } else {
                    DataContainer.getInstance().login = login;
                    DataContainer.getInstance().password = secretKey;
                    DataContainer.getInstance().savePlayer();

                    hideAllInitLayouts();

                    UIHelper.toast(this, getString(R.string.welcome_back_master_)+login);
                }
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.toast(this, getString(R.string.i_sense_a_disturbance_in_the_force_maybe_you_should_retry_to_launch_the_app));
            }
        }
    }

    public void loadFromNFCClick(View view){
        // Without an adapter, which includes every signed-out start, the click does nothing. The
        // NFC screen is opened in receive mode, passed as the enum's ordinal.
        if(mNfcAdapter != null) {
            Intent intent = new Intent(this, NFCActivity_.class);
            intent.putExtra("nfc", NFCActivity.NFCActionType.Receive.ordinal());
            startActivity(intent);
        }
    }

    public void loadFromClipboardClick(View view){
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // A clip that is present but not plain text is ignored with no message.
            if(clipboard.hasPrimaryClip()) {
                ClipDescription description = clipboard.getPrimaryClipDescription();
                if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    try {
                        ClipData cd = clipboard.getPrimaryClip();
                        // Only the first clip item is read. Its text is Base64-decoded into JSON
                        // and turned into a CharacterPlayer by the shared Gson instance.
                        String clipboardText = cd.getItemAt(0).getText().toString();
                        String characterJSON = new String(Base64.decode(clipboardText.getBytes(), Base64.DEFAULT));

                        Type competitionType = new TypeToken<CharacterPlayer>() {}.getType();
                        CharacterPlayer playerRetrieved = DataContainer.getInstance().getGson().fromJson(characterJSON, competitionType);

                        // A character imported this way replaces any stored entry that
                        // addOrReplaceCharacter considers the same character.
                        DataContainer.getInstance().addOrReplaceCharacter(playerRetrieved);
                        UIHelper.toast(this, String.format(getString(R.string.nfc_saved_from_beam), playerRetrieved.name));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.toast(this, getString(R.string.clipboard_error));
                    }
                }
            }
            else {
                // Shown only when the clipboard holds no clip at all.
                UIHelper.toast(this, getString(R.string.clipboard_no_data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean checkIfNFCAvailable() {

        // Also stores the adapter in mNfcAdapter, which the NFC handlers rely on; a device without
        // NFC gets null here.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        return mNfcAdapter != null;
    }

    @Background
    protected void getProfileFromNFC(String json) {
        try {
            // The payload must hold login, password and characterName. Each is lower-cased, and a
            // missing key throws, which is caught below and reported with a toast.
            JSONObject obj = new JSONObject(json);
            String login = obj.getString("login").toLowerCase();
            String password = obj.getString("password").toLowerCase();
            String characterName = obj.getString("characterName").toLowerCase();

            // Find out if the guy is already in list
            boolean isAlreadyFriend = false;
            // The friend check is case-insensitive on all three fields. The loop does not stop at
            // the first match, but the flag only ever goes from false to true.
            for (Player player : DataContainer.getInstance().listFriends) {
                if (player.login.toLowerCase().equals(login) && player.password.toLowerCase().equals(password) && player.characterName.toLowerCase().equals(characterName))
                    isAlreadyFriend = true;
            }

            // This activity is passed as the IGMFeatures callback. The lower-cased values are
            // sent, unlike validateGMLoading, which sends the fields as typed.
            validateGMAction(login, password, characterName, isAlreadyFriend, this);
        } catch (Exception e) {
            e.printStackTrace();
            toast(getString(R.string.error_write_nfc_tag));
        }
    }

    public void validateGMLoading(View view){
        String login = gmLoginEdit.getText().toString();
        String secretKey = gmSecretKeyEdit.getText().toString();
        String gmCharacterName = gmCharacterNameEdit.getText().toString();

        // All three fields must be non-empty. Manual entry always passes isAlreadyFriend as false.
        if(!Strings.isNullOrEmpty(login) && !Strings.isNullOrEmpty(secretKey) && !Strings.isNullOrEmpty(gmCharacterName))
            validateGMAction(login, secretKey, gmCharacterName, false, this);
        else
            UIHelper.toast(this, getString(R.string.gm_need_information));
    }

    @Override
    public void loadGMDataCompleted() {
        UIHelper.toast(this, getString(R.string.this_character_will_now_be_updated_automatically_by_our_holocrons));
    }

    private void hideAllInitLayouts() {
        // Switches to the signed-in view and refreshes the summary. Both the sign-in and
        // registration success paths go through here.
        initProfileLayout.setVisibility(View.GONE);
        createProfileLayout.setVisibility(View.GONE);
        signInLayout.setVisibility(View.GONE);

        profileLayout.setVisibility(View.VISIBLE);
        GMLayout.setVisibility(View.VISIBLE);

        fillProfile();
    }

    private void showAllInitLayouts() {
        initProfileLayout.setVisibility(View.VISIBLE);

        // The terms-of-use label is underlined across its whole length so it reads as a link to
        // CGUClick.
        SpannableString content = new SpannableString(getString(R.string.accept_cgu));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        acceptCGULabel.setText(content);

        profileLayout.setVisibility(View.GONE);
        GMLayout.setVisibility(View.GONE);
    }

    public void CGUClick(View view) {
        TaskHelper.browserTask(this, CGULINK);
    }

    public void requestFocusOnEditText(EditText edit) {
        edit.requestFocus();
        // SHOW_IMPLICIT asks for the soft keyboard without forcing it open.
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    private void initIMEActions() {
        // The Done key on the character-name field submits the GM form. The listener returns
        // false, so the keyboard's default Done handling still runs.
        gmCharacterNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateGMLoading(null);
                    handled = false;
                }
                return handled;
            }
        });

        // This listener replaces the one set on connectPassword in bindData, because it is
        // installed later. It submits on both Done and Send.
        connectPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
                    validateLogin(null);
                    handled = false;
                }
                return handled;
            }
        });

        registerSecretKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Done key on the secret-key field submits the registration form, the same as
                // the register button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateRegistration(null);
                    handled = false;
                }
                return handled;
            }
        });

    }

}
