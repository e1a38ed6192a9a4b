/*
 * Robolectric tests that drive the ship screen the way a user reaches it, from the main list
 * through the character sheet's spaceship menu item, then check both the screen and the
 * singleton's stored character. Each test opens the screen with openShip and reads the model back
 * through ship(). The dialog helpers idle the main looper before they read the latest alert
 * dialog, so a dialog posted by a click exists when it is fetched. Avatar loading is checked by
 * bitmap width, since each source image has a distinct width.
 */
package com.jalnotor.empire.legends.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.activities.CharacterActivity;
import com.jalnotor.empire.legends.android.activities.ShipActivity;
import com.jalnotor.empire.legends.android.activities.ShipActivity_;
import com.jalnotor.empire.legends.android.ship.models.Spaceship;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShipActivityTest extends AppTestBase {

    /**
     * Both permissions, in this order, must match exactly what the activity requests and what the
     * grant replays, because assertArrayEquals compares element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Runs before every test so that openShip always finds a character at list position 0.
     */
    @Before
    public void storeACharacter() {
        storeCharacters(character("Han Solo", "Human"));
    }

    /** The first listed character's ship screen, reached as the app reaches it. */
    private static ShipActivity_ openShip() {
        // Opening the sheet selects the character as current, which is what ship() later reads.
        CharacterActivity sheet = openListed(startMain(), 0);
        sheet.onOptionsItemSelected(new RoboMenuItem(R.id.action_spaceship));
        return startNext(sheet, ShipActivity_.class);
    }

    /**
     * Only meaningful after openShip, since it dereferences the current character and its
     * spaceship.
     */
    private static Spaceship ship() {
        return DataContainer.getInstance().currentCharacter.spaceship;
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void set(AlertDialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    /** Opens a section's editor, checks it shows a label and a field for each of its properties, fills and validates it. */
    private static void edit(ShipActivity_ ship, int fragmentId, int fields, String... tagsAndValues) {
        tapSection(ship, fragmentId);
        LinearLayout editor = ship.findViewById(fragmentId).findViewById(R.id.editorLayout);
        // Each property gives a label and a field, plus one trailing child, the validate button.
        // For example, basics with 8 properties gives 2 * 8 + 1 = 17 children.
        assertEquals(2 * fields + 1, editor.getChildCount());
        // Arguments are read as tag/value pairs, so an odd count would index past the end of the
        // array.
        for (int i = 0; i < tagsAndValues.length; i += 2)
            ((EditText) editor.findViewWithTag(tagsAndValues[i])).setText(tagsAndValues[i + 1]);
        // Clicks the last child, the validate button counted above.
        editor.getChildAt(editor.getChildCount() - 1).performClick();
    }

    private static AlertDialog dialog() {
        // Runs pending main-thread work first, or a dialog shown through a posted message would
        // not be the latest yet.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean shows(ImageView image, int width) {
        // The width tells which source produced the bitmap: 7 for the HTTP image and 9 for the
        // gallery file.
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width;
    }

    private static byte[] png(int width) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Height is fixed at 5; only the width varies between sources.
        ImageIO.write(new BufferedImage(width, 5, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The gallery app's side of a pick: its provider gives the picked image's file path. */
    public static class Gallery extends ProviderStandIn {
        /**
         * Static so the test can set it before Robolectric creates the provider instance.
         */
        static String path;
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // MatrixCursor.addRow throws unless the caller asked for exactly two columns; the
            // first holds the file path and the second a display name.
            cursor.addRow(new Object[] {path, "ship.png"});
            return cursor;
        }
    }

    @Test
    public void firstVisitNamesTheShipAndLaterVisitsKeepIt() throws Exception {
        ShipActivity_ ship = openShip();
        // The first visit builds the default name from the character's name plus " Spaceship".
        assertEquals("Han Solo Spaceship", ship().name);
        assertEquals("Han Solo Spaceship", ship.getSupportActionBar().getTitle());
        assertEquals("24-", DataContainer.getInstance().currentCharacter.achievements);
        // Reflection reads the private action bar drawable, whose alpha starts at 0 and reaches
        // 255 once the scroll view is 255 pixels down.
        Field bar = ShipActivity.class.getDeclaredField("mActionBarBackgroundDrawable");
        bar.setAccessible(true);
        assertEquals(0, ((Drawable) bar.get(ship)).getAlpha());
        ship.findViewById(R.id.shipScrollview).scrollTo(0, 255);
        assertEquals(255, ((Drawable) bar.get(ship)).getAlpha());

        ship().model = "YT-1300";
        DataContainer.getInstance().saveCharacters();
        // Drops the in-memory state, so the second openShip must read the ship back from storage.
        resetDataContainer();
        openShip();
        assertEquals("Han Solo Spaceship", ship().name);
        assertEquals("YT-1300", ship().model);
        // The achievements string must be unchanged by the second visit.
        assertEquals("24-", DataContainer.getInstance().currentCharacter.achievements);
    }

    @Test
    public void editorsSaveAndRedrawTheShip() {
        ShipActivity_ ship = openShip();

        edit(ship, R.id.shipBasicsFragment, 8, "name", "Millennium Falcon", "model", "YT-1300", "HP", "4");
        edit(ship, R.id.shipHullFragment, 6, "defenseFore", "2", "totalHT", "22");
        edit(ship, R.id.shipMiscFragment, 6, "crew", "Chewie");

        assertEquals("Millennium Falcon", ship.getSupportActionBar().getTitle());
        assertEquals("Millennium Falcon", text(ship.findViewById(R.id.shipAvatarName)));
        // The model is shown lower-cased even though it was typed as "YT-1300".
        assertEquals("yt-1300", text(ship.findViewById(R.id.shipBasicsModel)));
        assertEquals("2", text(ship.findViewById(R.id.shipDefenseFore)));
        // Shows the current hull (0) over the new total (22).
        assertEquals("0/22", text(ship.findViewById(R.id.shipHullLabel)));
        assertEquals("Chewie", text(ship.findViewById(R.id.shipCrew)));
        // Checks that saving an editor also writes the characters to storage, not just to memory.
        assertTrue(storedCharacters().contains("Millennium Falcon"));
    }

    @Test
    public void shipWeaponsAreAddedEditedAndRemoved() {
        ShipActivity_ ship = openShip();
        LinearLayout rows = ship.findViewById(R.id.weaponsListview);

        ship.findViewById(R.id.addWeaponLabel).performClick();
        AlertDialog dialog = dialog();
        // For a ship weapon the dialog hides the skill field and shows the firing arc.
        assertEquals(View.GONE, dialog.findViewById(R.id.weaponSkillLayout).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.weaponFiringArcLayout).getVisibility());
        set(dialog, R.id.weaponNameEdit, "Laser cannon");
        set(dialog, R.id.weaponFiringArcEdit, "Fore");
        validate(dialog);
        assertEquals("Fore", ship().listWeapons.get(0).firingArc);
        // Ship weapons go to the ship's list and leave the character's own weapons empty.
        assertTrue(DataContainer.getInstance().currentCharacter.weapons.isEmpty());

        // Tapping a row reopens the dialog prefilled. The size check after validating shows that
        // the edit replaced the weapon instead of adding one.
        rows.getChildAt(0).performClick();
        dialog = dialog();
        assertEquals("Fore", text(dialog.findViewById(R.id.weaponFiringArcEdit)));
        set(dialog, R.id.weaponDamagesEdit, "6");
        validate(dialog);
        assertEquals(1, ship().listWeapons.size());
        assertEquals(6, ship().listWeapons.get(0).damages);

        // A long press opens a list dialog, and its first item removes both the entry and its row.
        longPress(rows.getChildAt(0));
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(ship().listWeapons.isEmpty());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void attachmentsAreAddedEditedAndRemoved() {
        ShipActivity_ ship = openShip();
        LinearLayout rows = ship.findViewById(R.id.attachmentsListview);

        ship.findViewById(R.id.addAttachmentLabel).performClick();
        AlertDialog dialog = dialog();
        set(dialog, R.id.attachmentNameEdit, "Smuggling holds");
        set(dialog, R.id.attachmentHPEdit, "1");
        validate(dialog);
        assertEquals("Smuggling holds", text(rows.getChildAt(0).findViewById(R.id.attachmentName)));

        rows.getChildAt(0).performClick();
        dialog = dialog();
        set(dialog, R.id.attachmentHPEdit, "2");
        validate(dialog);
        assertEquals(1, ship().listAttachments.size());
        assertEquals("2", text(rows.getChildAt(0).findViewById(R.id.attachmentRequiredHP)));

        longPress(rows.getChildAt(0));
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(ship().listAttachments.isEmpty());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void avatarAsksPermissionsThenTakesAnAddressOrAGalleryPick() throws Exception {
        ShipActivity_ ship = openShip();
        ImageView avatar = ship.findViewById(R.id.shipAvatar);

        ship.findViewById(R.id.shipAvatarFragment).performClick();
        // Tapping the avatar first asks for permissions, with request code 101, before any choice
        // dialog appears.
        ShadowActivity.PermissionsRequest request = shadowOf(ship).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        byte[] body = png(7);
        // Port 0 lets the system pick a free loopback port, which is read back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ship.png", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            shadowOf(ship.getApplication()).grantPermissions(PERMISSIONS);
            // Grants first in the shadow application, then replays the callback. Item 1 of the
            // dialog that follows is the address option and item 0 (used below) is the gallery.
            ship.onRequestPermissionsResult(101, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            shadowOf(dialog()).clickOnItem(1);
            AlertDialog dialog = dialog();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ship.png";
            set(dialog, R.id.avatarHttpEdit, url);
            validate(dialog);
            // Waits because the image is loaded off the main thread.
            await(() -> shows(avatar, 7));
            assertEquals(url, ship().avatar);
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }

        File picked = new File(ship.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png(9));
        }
        Gallery.path = picked.getPath();
        // The authority must match the one in the content Uri handed back in the result below.
        Robolectric.setupContentProvider(Gallery.class, "ship.gallery");
        ship.findViewById(R.id.shipAvatarFragment).performClick();
        shadowOf(dialog()).clickOnItem(0);
        Intent pick = shadowOf(ship).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds the pick result back to the activity as the gallery would.
        shadowOf(ship).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://ship.gallery/images/1")));
        await(() -> shows(avatar, 9));
        // The ship keeps the file path that the provider returned, not the content Uri.
        assertEquals(picked.getPath(), ship().avatar);
    }

    @Test
    public void countersStayInRangeTextInNumbersReadsZeroShortNamesAreRefused() {
        ShipActivity_ ship = openShip();
        TextView hullLabel = ship.findViewById(R.id.shipHullLabel);

        // Totals of 2 hull and 1 strain. "two" is not a number, so defenseAft reads 0, as "fast"
        // does for speed.
        edit(ship, R.id.shipHullFragment, 6, "totalHT", "2", "totalStrain", "1", "defenseAft", "two");
        edit(ship, R.id.shipBasicsFragment, 8, "speed", "fast");
        assertEquals(0, ship().defenseAft);
        assertEquals("0", text(ship.findViewById(R.id.shipBasicsSpeed)));
        // Green while the hull is at 0 of 2. After three increments both counters stop at their
        // totals and the colour turns red.
        assertEquals(Color.rgb(0, 180, 0), hullLabel.getCurrentTextColor());
        for (int i = 0; i < 3; i++) {
            ship.findViewById(R.id.shipHullUp).performClick();
            ship.findViewById(R.id.shipStrainUp).performClick();
        }
        assertEquals("2/2", text(hullLabel));
        assertEquals("1/1", text(ship.findViewById(R.id.shipStrainLabel)));
        assertEquals(Color.rgb(180, 0, 0), hullLabel.getCurrentTextColor());
        // Three decrements from 2 stop at 0 rather than going negative.
        for (int i = 0; i < 3; i++)
            ship.findViewById(R.id.shipHullDown).performClick();
        assertEquals("0/2", text(hullLabel));

        ship.findViewById(R.id.addAttachmentLabel).performClick();
        AlertDialog dialog = dialog();
        set(dialog, R.id.attachmentNameEdit, "X");
        validate(dialog);
        assertEquals(context().getString(R.string.the_force_is_too_weak_with_a_such_short_skill_name_), ShadowToast.getTextOfLatestToast());
        assertTrue(ship().listAttachments.isEmpty());
    }
}
