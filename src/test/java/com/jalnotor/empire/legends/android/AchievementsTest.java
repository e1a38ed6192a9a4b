package com.jalnotor.empire.legends.android;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.activities.CharacterActivity;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.tools.DataContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest extends AppTestBase {

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void unlockNotifiesAndTheNotificationOpensThatCharacter() throws Exception {
        storeCharacters(character("Han Solo", "Human"), character("Chewbacca", "Wookiee"));
        CharacterActivity sheet = openListed(startMain(), 1);

        AlertDialog dialog = tapSection(sheet, R.id.characteristicsFragment);
        ((EditText) dialog.findViewById(R.id.characteristicsBrawnEdit)).setText("5");
        validate(dialog);

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Achievement unlocked", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Strong arm", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Strong arm\nReach a Brawn of 5", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // A tap on the notification starts the app anew on that character's sheet.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        resetDataContainer();
        MainActivity_ started = Robolectric.buildActivity(MainActivity_.class, tap).setup().get();
        startNext(started, CharacterActivity.class);
        assertEquals("Chewbacca", DataContainer.getInstance().currentCharacter.name);
        assertEquals("14-", DataContainer.getInstance().currentCharacter.achievements);
    }

    @Test
    public void titlePickedFromTheUnlockedAchievementsShowsInTheMainList() {
        CharacterPlayer han = character("Han Solo", "Human");
        han.achievements = "14-20-";
        CharacterActivity sheet = openSheet(han);

        sheet.onOptionsItemSelected(new RoboMenuItem(R.id.action_achievements));
        ListView unlocked = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, unlocked.getAdapter().getCount());
        assertEquals("IRON WILL", rowText(unlocked, 1, R.id.achievementName));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, DataContainer.getInstance().currentCharacter.selectedAchievement);

        sheet.onOptionsItemSelected(new RoboMenuItem(R.id.action_achievements));
        unlocked = ShadowAlertDialog.getLatestAlertDialog().getListView();
        TextView selected = unlocked.getAdapter().getView(1, null, unlocked).findViewById(R.id.achievementName);
        TextView other = unlocked.getAdapter().getView(0, null, unlocked).findViewById(R.id.achievementName);
        assertEquals(sheet.getResources().getColor(R.color.brown), selected.getCurrentTextColor());
        assertEquals(sheet.getResources().getColor(R.color.black_text), other.getCurrentTextColor());

        ListView characters = startMain().findViewById(R.id.charactersListview);
        assertEquals("IRON WILL", rowText(characters, 0, R.id.characterInfoTitle));
    }

    @Test
    public void onlyAFirstUnlockOfAKnownAchievementOtherThan21Notifies() {
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));
        sheet.onOptionsItemSelected(new RoboMenuItem(R.id.action_achievements));
        assertEquals("This character has no unlocked achievement yet", ShadowToast.getTextOfLatestToast());

        DataContainer data = DataContainer.getInstance();
        data.unlockAchievement(14);
        data.unlockAchievement(14);
        assertEquals(1, notifications().size());
        data.unlockAchievement(21);
        assertEquals(1, notifications().size());
        data.unlockAchievement(26);
        data.unlockAchievement(-1);
        assertEquals(1, notifications().size());
        assertEquals("14-21-", data.currentCharacter.achievements);
    }
}
