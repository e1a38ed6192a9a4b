/*
 * Base for the app's activities: it loads the shared fonts, sets up the toolbar spinner and up
 * navigation, and offers helpers for toasts, version checks and avatar download. The Game Master
 * lookup takes two steps. validateGMAction fetches an account's characters off the main thread and
 * hands the raw reply to validateGMActionCompleted on the main thread. That step parses the reply,
 * stores the matching character in DataContainer and calls back through IGMFeatures. The
 * @Background and @UiThread markers take effect through the AndroidAnnotations subclass, such as
 * NFCActivity_, which overrides these methods to switch threads.
 */
package com.jalnotor.empire.legends.android.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.jalnotor.empire.legends.android.MainActivity;
import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.interfaces.IGMFeatures;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.DownloadImageTask;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.NetworkHelper;
import com.jalnotor.empire.legends.android.tools.Strings;
import com.jalnotor.empire.legends.android.tools.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class EmpireActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FontManager's typefaces are static, so the first activity created loads them and later
        // ones skip the work.
        if (FontManager.Starjedi == null) // fonts are not loaded yet
            FontManager.init(this);
        // The feature must be requested before any content view is set; NFCActivity_ sets its
        // layout only after this onCreate returns.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); // Activate circular loading on toolbar

        // Every screen except MainActivity shows the up arrow, which onOptionsItemSelected turns
        // into finish().
        if (this instanceof MainActivity == false)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts with the spinner hidden; the network helpers switch it on and off around a
        // request.
        displayProgressBar(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            this.finish();

        // Super still receives the item, so its result is what is returned, even for home.
        return super.onOptionsItemSelected(item);
    }

    @UiThread
    public void displayProgressBar(boolean isProgressBarDisplayed){
        this.setSupportProgressBarIndeterminateVisibility(isProgressBarDisplayed);
    }

    @UiThread
    protected void alertConnexion() {
        UIHelper.toast(this, getString(R.string.you_are_not_connected_to_the_internet_can_you_check_your_comlink_));
    }

    protected boolean isSignedIn() {
        // Signed in means both credentials are non-null; empty strings still count as signed in.
        return DataContainer.getInstance().login != null && DataContainer.getInstance().password != null;
    }

    /**
     * Loads the characters of an account from the server for a Game Master action
     */
    @Background
    protected void validateGMAction(String login, String password, String characterName, boolean isAlreadyAFriend, IGMFeatures activity) {
        // Called on a worker thread, so the spinner change and the completion step below reach the
        // UI through their @UiThread versions.
        displayProgressBar(true);
        // Stays null when building or sending the request throws, which the completion step
        // reports as no connection.
        String s = null;
        try {
            final String URL = DataContainer.HOST + "load";
            // String.valueOf turns a null credential into the text "null" rather than failing;
            // both values are URL-encoded as UTF-8.
            s = NetworkHelper.HttpRequest(URL + "?login=" + URLEncoder.encode(String.valueOf(login), "UTF-8")
                    + "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        validateGMActionCompleted(s, characterName, login, password, isAlreadyAFriend, activity);
    }

    @UiThread
    protected void validateGMActionCompleted(String s, String characterName, String login, String password, boolean isAlreadyAFriend, IGMFeatures activity) {

        // Computed before the reply is checked, so characterName must not be null; this lowered,
        // trimmed form is both matched and saved to the friends list.
        String characterSearchedName = characterName.toLowerCase().trim();
        displayProgressBar(false);
        // No answer from the server
        if (s == null) {
            alertConnexion();
        } else {
            // If the string is empty, we have an error
            if (Strings.isNullOrEmpty(s)) {
                UIHelper.toast(this, getString(R.string.there_is_no_player_with_this_name_can_you_check_it_));
                return;
            }
            // The account could not be identified. The server sent a String when there is an error.
            if (s.equals("[{\"result\":\"login\"}]")) {
                UIHelper.toast(this, getString(R.string.we_are_not_able_to_authenticate_you_on_our_holocrons_can_you_check_your_information_));
                return;
            }

            try {
                // Creation of Gson instance
                Gson gson = new Gson();

                // A single JSON object is wrapped into an array so that it can be parsed as a list.
                String jsonString = s;
                // For example a reply {"name":"Vader"} becomes [{"name":"Vader"}] and deserializes
                // to a one-element list; a reply already starting with [ is used as is.
                if(s.startsWith("{"))
                    jsonString = "["+s+"]";

                // We create the PlayersList by deserialization
                Type listType = new TypeToken<List<CharacterPlayer>>() {}.getType();
                List<CharacterPlayer> players = gson.fromJson(jsonString, listType);

                // We search the player with the specific name
                for (CharacterPlayer player : players) {
                    if (player.name == null)
                        continue;

                    // Matching ignores case and surrounding spaces, so " Vader " matches "vader";
                    // the first match wins and ends the method.
                    if (player.name.toLowerCase().trim().equals(characterSearchedName)) {

                        DataContainer.getInstance().addOrReplaceCharacter(player);
                        // Skipped when the caller already has this account, so the credentials are
                        // not added a second time.
                        if (!isAlreadyAFriend)
                            DataContainer.getInstance().addToFriendslist(login, password, characterSearchedName);

                        activity.loadGMDataCompleted();
                        return;
                    }
                }
                // Reached when the list holds no character of that name, including an empty list.
                UIHelper.toast(this, getString(R.string.gm_no_character_with_name));
            } catch (Exception e) {
                // Malformed JSON or any other failure while parsing or storing lands here instead
                // of reaching the caller.
                UIHelper.toast(this, getString(R.string.error_at_gm_character_loading));
                e.printStackTrace();
            }
        }
    }

    @UiThread
    protected void toast(String message) {
        UIHelper.toast(this, message);
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Each version check is true at or above the named API level.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public void downloadAvatar(View imageView, String imageUrl, int imageID, int defaultImageResId, boolean hideProgressBar) {
        try {
            // imageView is a container searched for imageID; the task gets that ImageView and the
            // flag for hiding a progress bar.
            DownloadImageTask dit = new DownloadImageTask(this, (ImageView) imageView.findViewById(imageID), hideProgressBar);
            dit.execute(imageUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
            ((ImageView) imageView.findViewById(imageID)).setImageResource(defaultImageResId);
            UIHelper.toast(this, getString(R.string.the_force_is_not_strong_enough_to_use_this_image_as_avatar));
        }
    }

    protected boolean canAccessPersona() {
        // Base answer is true; the method is protected and non-final, so subclasses can restrict
        // access.
        return true;
    }

    protected boolean canAccessSpaceship() {
        return true;
    }
}
