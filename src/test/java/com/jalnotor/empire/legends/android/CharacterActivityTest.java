/*
 * Tests of the character sheet screen, run under Robolectric. Each test stores one character in
 * shared preferences, opens its sheet by tapping it on the main list, and edits a section through
 * the dialog that section opens. It then checks three things: the redrawn views, the character
 * held in the DataContainer singleton, and the character read back from storage after the
 * singleton is cleared. The base class clears that singleton before every test, and reloaded()
 * clears it again. So a value seen after reloaded() can only come from what the sheet saved, not
 * from memory.
 */
package com.jalnotor.empire.legends.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.activities.CharacterActivity;
import com.jalnotor.empire.legends.android.activities.NFCActivity;
import com.jalnotor.empire.legends.android.activities.NFCActivity_;
import com.jalnotor.empire.legends.android.activities.ShipActivity_;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.models.Skill;
import com.jalnotor.empire.legends.android.models.Weapon;
import com.jalnotor.empire.legends.android.tools.DataContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CharacterActivityTest extends AppTestBase {

    /**
     * The character the sheet edits. It is set only after openSheet or openListed has opened a
     * sheet, so calling this earlier would read nothing useful.
     */
    private static CharacterPlayer current() {
        return DataContainer.getInstance().currentCharacter;
    }

    /** The character as the next start of the app reads it back. */
    private CharacterPlayer reloaded() throws Exception {
        // Dropping the in-memory singleton forces the main screen to parse the stored JSON again.
        // Any field the sheet changed in memory but never saved comes back with its old value.
        // This is why each test calls it as its last check.
        resetDataContainer();
        startMain();
        // Index 0 is enough because every test stores exactly one character.
        return DataContainer.getInstance().listCharacters.get(0);
    }

    /**
     * The dialog must already be showing so that findViewById reaches its inflated content. Text
     * set here is read only when validate presses the positive button.
     */
    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Reads back what the dialog shows in an edit field, such as the current value it was filled
     * with when opened.
     */
    private static String field(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The last dialog of any kind shown in this test, including one the app reopened after
     * refusing an entry.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Clicks the entry at that position in the last list dialog, then idles the main looper so
     * work the click posts to it has run before the next assertion.
     */
    private static void chooseItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The root view of the section fragment with that id. Taps on it reach the fragment's own
     * click handling, not a row or label inside it.
     */
    private static View section(CharacterActivity sheet, int fragmentId) {
        return sheet.getSupportFragmentManager().findFragmentById(fragmentId).getView();
    }

    /**
     * The sheet's lists are plain LinearLayouts with one child per entry, so getChildAt gives rows
     * in the order they are drawn.
     */
    private static LinearLayout rows(CharacterActivity sheet, int listId) {
        return sheet.findViewById(listId);
    }

    /**
     * Encodes a blank 40 by 30 bitmap as PNG, giving real image bytes for the gallery and camera
     * paths. Each call returns a new array.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void infoIsEditedShownAndKept() throws Exception {
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));

        AlertDialog dialog = tapSection(sheet, R.id.infoFragment);
        assertEquals("Character info", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals("Han Solo", field(dialog, R.id.characterInfoNameEdit));
        type(dialog, R.id.characterInfoNameEdit, "Leia Organa");
        // Blank species and career are expected to be shown as "none" below, not as empty labels.
        type(dialog, R.id.characterInfoSpeciesEdit, "");
        type(dialog, R.id.characterInfoCareerEdit, "");
        type(dialog, R.id.characterInfoSpecializationEdit, "Ambassador");
        validate(dialog);

        // The name label is expected in lower case, while the action bar title keeps the case as
        // typed.
        assertEquals("leia organa", text(sheet.getWindow().getDecorView(), R.id.characterInfoName));
        assertEquals("Leia Organa", sheet.getSupportActionBar().getTitle());
        assertEquals("none", text(sheet.getWindow().getDecorView(), R.id.characterInfoSpecies));
        assertEquals("none", text(sheet.getWindow().getDecorView(), R.id.characterInfoCareer));
        // The specialization typed in the dialog is stored in the specializationTrees field.
        assertEquals("Ambassador", reloaded().specializationTrees);
        // This runs after reloaded(), so the list checked is the one just parsed from storage,
        // which proves the new name was saved.
        assertEquals("Leia Organa", DataContainer.getInstance().listCharacters.get(0).name);
    }

    @Test
    public void emptyNameIsRefusedAndTheDialogReopens() {
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));

        AlertDialog dialog = tapSection(sheet, R.id.infoFragment);
        // A single space must count as no name, so the check has to look past whitespace.
        type(dialog, R.id.characterInfoNameEdit, " ");
        validate(dialog);

        assertEquals("The Force will be stronger with your character if he has at least a name.", ShadowToast.getTextOfLatestToast());
        // The refusal shows a new dialog instead of keeping the old one open, so the two instances
        // differ.
        assertNotSame(dialog, latestDialog());
        assertTrue(latestDialog().isShowing());
        assertEquals("Han Solo", current().name);
    }

    /** The device's media scanner, which Android asks about a file handed to the camera. */
    public static class MediaScanner extends ProviderStandIn {
        /**
         * Answers any method call with a Bundle whose EXTRA_STREAM is a file URI built from the
         * argument taken as a path.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
    }

    @Test
    public void avatarAsksForPermissionsThenComesFromGalleryUrlOrCamera() throws Exception {
        // Registering the provider under the MediaStore authority makes calls the resolver sends
        // to that authority during the camera path reach the class above.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        sheet.findViewById(R.id.InfoAvatar).performClick();
        // The avatar tap must first request the storage and camera permissions, with request code
        // 101.
        assertTrue(shadowOf(sheet).getLastRequestedPermission().requestCode == 101);
        // Robolectric does not answer a permission request by itself. The test grants both
        // permissions and then delivers the result by calling the handler directly.
        shadowOf(sheet.getApplication()).grantPermissions(permissions);
        sheet.onRequestPermissionsResult(101, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Gallery: the picked image is read from its URI and saved as the avatar.
        chooseItem(0);
        // Item 0 of the source list is expected to start an ACTION_PICK for a result.
        Intent pick = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering the stream makes the content resolver return these PNG bytes when the app
        // opens the picked URI.
        shadowOf(sheet.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(sheet).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        String galleryAvatar = current().avatar;
        // The avatar is expected to become the path of a file the app wrote from the picked image,
        // not the content URI itself.
        assertTrue(new File(galleryAvatar).isFile());

        // Address: kept as typed.
        sheet.findViewById(R.id.InfoAvatar).performClick();
        // Item 1 asks for a web address, and the typed text becomes the avatar unchanged.
        chooseItem(1);
        type(latestDialog(), R.id.avatarHttpEdit, "http://images.example/han.png");
        validate(latestDialog());
        assertEquals("http://images.example/han.png", current().avatar);

        // Camera: the picture it writes becomes the avatar.
        sheet.findViewById(R.id.InfoAvatar).performClick();
        // Item 2 is expected to start the camera. The app names where the picture goes through
        // EXTRA_OUTPUT.
        chooseItem(2);
        Intent capture = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera: it writes the PNG to the output path the app chose.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(png());
        }
        // The result carries no data, because the picture is already at the output path.
        shadowOf(sheet).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera avatar must be a different file from the gallery one written earlier.
        assertNotEquals(galleryAvatar, current().avatar);
        assertTrue(new File(current().avatar).isFile());
        // Checks that the path survives a reload of the stored characters.
        assertEquals(current().avatar, reloaded().avatar);
    }

    @Test
    public void characteristicsAreSavedAndRedrawTheSkillRows() throws Exception {
        CharacterPlayer han = character("Han Solo", "Human");
        han.skills.add(new Skill("Brawl (Br)"));
        han.skills.get(0).rank = 2;
        CharacterActivity sheet = openSheet(han);
        // Brawl is a Brawn skill. The width of its circle image depends on both the skill's rank
        // and its characteristic: 56 here with rank 2 and Brawn unset.
        ImageView circles = rows(sheet, R.id.skillsListview).getChildAt(0).findViewById(R.id.skillImage);
        assertEquals(56, ((BitmapDrawable) circles.getDrawable()).getBitmap().getWidth());

        AlertDialog dialog = tapSection(sheet, R.id.characteristicsFragment);
        // A characteristic that was never set is shown as an empty field, not as "0".
        assertEquals("", field(dialog, R.id.characteristicsBrawnEdit));
        type(dialog, R.id.characteristicsBrawnEdit, "3");
        // A non-numeric entry is expected to end as 0, as checked below, without refusing the
        // dialog.
        type(dialog, R.id.characteristicsAgilityEdit, "two");
        type(dialog, R.id.characteristicsPresenceEdit, "4");
        validate(dialog);

        assertEquals("3", text(section(sheet, R.id.characteristicsFragment), R.id.characteristicsBrawn));
        assertEquals("0", text(section(sheet, R.id.characteristicsFragment), R.id.characteristicsAgility));
        // The image is fetched again from the list after the edit. With rank still 2 and Brawn now
        // 3, the width must grow from 56 to 84, which proves the skill rows were redrawn.
        circles = rows(sheet, R.id.skillsListview).getChildAt(0).findViewById(R.id.skillImage);
        assertEquals(84, ((BitmapDrawable) circles.getDrawable()).getBitmap().getWidth());
        assertEquals(4, reloaded().presence);
    }

    @Test
    public void stateIsEditedAndTapsStepWoundsAndStrainWithinTheirRange() throws Exception {
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));
        View state = section(sheet, R.id.stateFragment);
        // The Force row stays hidden while the character has no Force value, and appears once 3 is
        // entered below.
        assertEquals(View.GONE, state.findViewById(R.id.forceLayout).getVisibility());

        AlertDialog dialog = tapSection(sheet, R.id.stateFragment);
        type(dialog, R.id.characterStateWoundsTotal, "2");
        type(dialog, R.id.characterStateWoundsCurrent, "1");
        type(dialog, R.id.characterStateStrainTotal, "10");
        type(dialog, R.id.characterStateDefenseRange, "1");
        type(dialog, R.id.characterStateDefenseMelee, "2");
        type(dialog, R.id.characterStateForce, "3");
        type(dialog, R.id.stateTotalXPEdit, "150");
        type(dialog, R.id.stateCurrentXPEdit, "20");
        validate(dialog);

        // Defense is shown as range then melee: 1 and 2 give "1/2".
        assertEquals("1/2", text(state, R.id.defenseValue));
        // Experience is shown as current over total: 20 and 150 give "20/150".
        assertEquals("20/150", text(state, R.id.XPValue));
        assertEquals(View.VISIBLE, state.findViewById(R.id.forceLayout).getVisibility());
        assertEquals("3", text(state, R.id.forceValue));

        TextView wounds = state.findViewById(R.id.woundsValue);
        // Each tap on the total raises current wounds by one, capped at the total of 2: 1 becomes
        // 2, then stays 2.
        state.findViewById(R.id.woundsTotalValue).performClick();
        state.findViewById(R.id.woundsTotalValue).performClick();
        assertEquals("2", wounds.getText().toString());
        // Wounds at their total are drawn in red.
        assertEquals(android.graphics.Color.rgb(180, 0, 0), wounds.getCurrentTextColor());
        // Three taps on the current value lower it from 2 to 1 to 0, then stop at 0, and 0 is
        // drawn in green.
        for (int i = 0; i < 3; i++)
            wounds.performClick();
        assertEquals("0", wounds.getText().toString());
        assertEquals(android.graphics.Color.rgb(0, 180, 0), wounds.getCurrentTextColor());
        // Storage is checked right away, without leaving the screen, so each tap must be saved
        // when it happens.
        String stored = storedCharacters();
        assertTrue(stored, stored.contains("\"currentWounds\":0"));

        // Strain starts at 0 with a total of 10. A tap on the total gives 1, two taps on the value
        // give 0 then 0, and a last tap on the total gives 1, which must be what is saved.
        state.findViewById(R.id.strainTotalValue).performClick();
        state.findViewById(R.id.strainValue).performClick();
        state.findViewById(R.id.strainValue).performClick();
        assertEquals("0", text(state, R.id.strainValue));
        state.findViewById(R.id.strainTotalValue).performClick();
        assertEquals(1, reloaded().currentStrain);
    }

    @Test
    public void skillsAreAddedEditedSortedAndRemoved() throws Exception {
        CharacterPlayer han = character("Han Solo", "Human");
        Weapon blaster = new Weapon();
        blaster.name = "Blaster";
        blaster.skill = "Ranged Light (Ag)";
        han.weapons.add(blaster);
        CharacterActivity sheet = openSheet(han);
        LinearLayout skills = rows(sheet, R.id.skillsListview);

        sheet.findViewById(R.id.addSkillLabel).performClick();
        // A one-letter name is refused with a message, and no skill is added.
        type(latestDialog(), R.id.skillNameEdit, "P");
        validate(latestDialog());
        assertEquals("The Force is too weak with such a short name…", ShadowToast.getTextOfLatestToast());
        assertEquals(0, current().skills.size());

        sheet.findViewById(R.id.addSkillLabel).performClick();
        type(latestDialog(), R.id.skillNameEdit, "Piloting (Ag)");
        type(latestDialog(), R.id.skillRankEdit, "1");
        validate(latestDialog());
        sheet.findViewById(R.id.addSkillLabel).performClick();
        type(latestDialog(), R.id.skillNameEdit, "Cool (Pr)");
        validate(latestDialog());
        // Rows are sorted by name, so the skill added second is drawn first.
        assertEquals("Cool (Pr)", text(skills.getChildAt(0), R.id.skillName));
        assertEquals("Piloting (Ag)", text(skills.getChildAt(1), R.id.skillName));

        // A new Ag skill redraws the weapon rows: the blaster's skill circles appear.
        ImageView weaponCircles = rows(sheet, R.id.weaponsListview).getChildAt(0).findViewById(R.id.weaponSkillImage);
        // The blaster's circles stay empty while the character has no skill matching the weapon's
        // skill.
        assertEquals(null, weaponCircles.getDrawable());
        sheet.findViewById(R.id.addSkillLabel).performClick();
        type(latestDialog(), R.id.skillNameEdit, "Ranged Light (Ag)");
        type(latestDialog(), R.id.skillRankEdit, "2");
        validate(latestDialog());
        weaponCircles = rows(sheet, R.id.weaponsListview).getChildAt(0).findViewById(R.id.weaponSkillImage);
        // A matching skill of rank 2 with Agility unset gives the same 56 width as a skill row of
        // rank 2 earlier.
        assertEquals(56, ((BitmapDrawable) weaponCircles.getDrawable()).getBitmap().getWidth());

        // After sorting, the rows read Cool, Piloting, Ranged Light, so child 1 is Piloting.
        skills.getChildAt(1).performClick();
        type(latestDialog(), R.id.skillRankEdit, "3");
        validate(latestDialog());
        assertEquals("3", text(skills.getChildAt(1), R.id.skillRank));
        // Still three skills: editing a row replaces that skill instead of adding one.
        assertEquals(3, current().skills.size());

        // The long press opens a list whose item 0 removes the pressed row, here Cool, so Piloting
        // moves up to the top.
        longPress(skills.getChildAt(0));
        chooseItem(0);
        assertEquals("Piloting (Ag)", text(skills.getChildAt(0), R.id.skillName));
        assertEquals(2, skills.getChildCount());
        assertEquals(2, reloaded().skills.size());
    }

    @Test
    public void seeAllSkillsPicksOneOrAddsTheMissingOnes() throws Exception {
        CharacterPlayer han = character("Han Solo", "Human");
        // The existing skill is written in lower case on purpose, so matching against the resource
        // names is exercised.
        han.skills.add(new Skill("cool (pr)"));
        CharacterActivity sheet = openSheet(han);
        String[] all = sheet.getResources().getStringArray(R.array.skills);

        sheet.findViewById(R.id.seeAllSkillsLabel).performClick();
        // Picking a name from the full list opens the add dialog with that name already filled in.
        chooseItem(2);
        assertEquals(all[2], field(latestDialog(), R.id.skillNameEdit));
        validate(latestDialog());
        assertEquals(2, current().skills.size());

        sheet.findViewById(R.id.seeAllSkillsLabel).performClick();
        // Validating the full list without picking adds every missing skill. The test expects the
        // count to end at exactly the array length, with neither skill already on the sheet added
        // twice.
        validate(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(all.length, current().skills.size());
        assertEquals(all.length, rows(sheet, R.id.skillsListview).getChildCount());
        assertEquals(all.length, reloaded().skills.size());
    }

    @Test
    public void talentsAreAddedEditedAndRemoved() throws Exception {
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));
        LinearLayout talents = rows(sheet, R.id.talentsListview);

        sheet.findViewById(R.id.addTalentLabel).performClick();
        type(latestDialog(), R.id.talentNameEdit, "Quick Draw");
        type(latestDialog(), R.id.talentSummaryEdit, "Draws as an incidental");
        validate(latestDialog());
        sheet.findViewById(R.id.addTalentLabel).performClick();
        // A one-letter talent name is refused, so only the first talent remains.
        type(latestDialog(), R.id.talentNameEdit, "X");
        validate(latestDialog());
        assertEquals(1, talents.getChildCount());
        assertEquals("Draws as an incidental", text(talents.getChildAt(0), R.id.talentSummary));

        talents.getChildAt(0).performClick();
        type(latestDialog(), R.id.talentNameEdit, "Quick Strike");
        validate(latestDialog());
        assertEquals("Quick Strike", text(talents.getChildAt(0), R.id.talentName));
        assertEquals("Quick Strike", current().talents.get(0).name);

        longPress(talents.getChildAt(0));
        chooseItem(0);
        assertEquals(0, talents.getChildCount());
        assertEquals(0, reloaded().talents.size());
    }

    @Test
    public void weaponsAreAddedEditedAndRemoved() throws Exception {
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));
        LinearLayout weapons = rows(sheet, R.id.weaponsListview);

        sheet.findViewById(R.id.addWeaponLabel).performClick();
        // The firing arc fields are hidden in the dialog for a new weapon.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.weaponFiringArcLayout).getVisibility());
        type(latestDialog(), R.id.weaponNameEdit, "B");
        validate(latestDialog());
        assertEquals("The Force is too weak with such a short weapon name…", ShadowToast.getTextOfLatestToast());
        // After the refusal, the test types into the latest dialog again and validates the
        // corrected entry.
        type(latestDialog(), R.id.weaponNameEdit, "DL-44");
        type(latestDialog(), R.id.weaponSkillEdit, "Ranged Light (Ag)");
        type(latestDialog(), R.id.weaponDamagesEdit, "6");
        type(latestDialog(), R.id.weaponRangeEdit, "Medium");
        validate(latestDialog());
        assertEquals("DL-44", text(weapons.getChildAt(0), R.id.weaponName));
        assertEquals("6", text(weapons.getChildAt(0), R.id.weaponsDamage));
        // The range is expected inside the combined details label, with the "Range: " prefix.
        assertTrue(text(weapons.getChildAt(0), R.id.weaponVarious).contains("Range: Medium"));

        weapons.getChildAt(0).performClick();
        type(latestDialog(), R.id.weaponDamagesEdit, "7");
        validate(latestDialog());
        assertEquals("7", text(weapons.getChildAt(0), R.id.weaponsDamage));
        // Editing the row must keep a single weapon rather than add a second one.
        assertEquals(1, current().weapons.size());

        longPress(weapons.getChildAt(0));
        chooseItem(0);
        assertEquals(0, weapons.getChildCount());
        assertEquals(0, reloaded().weapons.size());
    }

    @Test
    public void equipmentKeepsTheCreditsWhenTheEntryIsNegative() throws Exception {
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));
        View equipment = section(sheet, R.id.equipmentsFragment);

        AlertDialog dialog = tapSection(sheet, R.id.equipmentsFragment);
        type(dialog, R.id.creditsEdit, "500");
        type(dialog, R.id.armorEdit, "2");
        // Encumbrance is kept as free text, so "4/9" is shown as typed.
        type(dialog, R.id.encumbranceEdit, "4/9");
        type(dialog, R.id.equipmentsEdit, "Comlink");
        validate(dialog);
        assertEquals("500", text(equipment, R.id.creditsLabel));
        assertEquals("Armor: 2", text(equipment, R.id.armorLabel));
        assertEquals("Encumbrance: 4/9", text(equipment, R.id.encumbranceLabel));
        assertEquals("Comlink", text(equipment, R.id.equipmentsMisc));

        dialog = tapSection(sheet, R.id.equipmentsFragment);
        // Unlike the background section, empty fields here clear their labels.
        type(dialog, R.id.encumbranceEdit, "");
        type(dialog, R.id.equipmentsEdit, "");
        validate(dialog);
        assertEquals("", text(equipment, R.id.encumbranceLabel));
        assertEquals("", text(equipment, R.id.equipmentsMisc));

        dialog = tapSection(sheet, R.id.equipmentsFragment);
        // A negative credit entry is ignored, and the 500 already held is both shown and saved.
        type(dialog, R.id.creditsEdit, "-20");
        validate(dialog);
        assertEquals("500", text(equipment, R.id.creditsLabel));
        assertEquals(500, reloaded().credits);
    }

    @Test
    public void sheetRestoredWithoutACharacterIgnoresTaps() {
        // As Android restores the sheet in a new process: nothing is loaded, no character is current.
        CharacterActivity sheet = Robolectric.buildActivity(CharacterActivity.class).setup().get();
        for (int id : new int[]{R.id.infoFragment, R.id.characteristicsFragment, R.id.stateFragment,
                R.id.equipmentsFragment, R.id.descriptionFragment, R.id.backgroundFragment})
            assertEquals(null, tapSection(sheet, id));
        // These taps must not throw even though there is no character whose wounds or strain they
        // could change.
        section(sheet, R.id.stateFragment).findViewById(R.id.woundsTotalValue).performClick();
        section(sheet, R.id.stateFragment).findViewById(R.id.strainValue).performClick();
    }

    @Test
    public void descriptionKeepsTheAgeUnlessAboveZero() throws Exception {
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));
        View description = section(sheet, R.id.descriptionFragment);

        AlertDialog dialog = tapSection(sheet, R.id.descriptionFragment);
        type(dialog, R.id.descriptionAgeEdit, "29");
        type(dialog, R.id.descriptionEyesEdit, "Hazel");
        type(dialog, R.id.descriptionWorldEdit, "Corellia");
        validate(dialog);
        assertEquals("Age: 29", text(description, R.id.descriptionAge));
        assertEquals("Eyes: Hazel", text(description, R.id.descriptionEyes));
        assertEquals("Native world: Corellia", text(description, R.id.descriptionWorld));

        dialog = tapSection(sheet, R.id.descriptionFragment);
        type(dialog, R.id.descriptionAgeEdit, "0");
        // An age of 0 is not accepted, so the 29 entered before is kept.
        validate(dialog);
        assertEquals(29, reloaded().age);
    }

    @Test
    public void backgroundKeepsTheOldTextForEmptyFields() throws Exception {
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));
        View background = section(sheet, R.id.backgroundFragment);

        AlertDialog dialog = tapSection(sheet, R.id.backgroundFragment);
        // The background is rendered as HTML, so the label shows the text without its tags.
        type(dialog, R.id.backgroundEdit, "Raised on the <b>streets</b>");
        type(dialog, R.id.obligationsEdit, "Debt to Jabba");
        type(dialog, R.id.motivationsEdit, "Freedom");
        validate(dialog);
        assertEquals("Raised on the streets", text(background, R.id.backgroundLabel));

        dialog = tapSection(sheet, R.id.backgroundFragment);
        // An empty obligations field keeps the earlier text, while a filled motivations field
        // replaces its text.
        type(dialog, R.id.obligationsEdit, "");
        type(dialog, R.id.motivationsEdit, "Leia");
        validate(dialog);
        assertEquals("Debt to Jabba", text(background, R.id.obligationsLabel));
        assertEquals("Leia", text(background, R.id.motivationsLabel));
        assertEquals("Debt to Jabba", reloaded().obligations);
    }

    @Test
    public void menuOpensTheSpaceshipAndTheNfcScreens() {
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));

        sheet.onOptionsItemSelected(new RoboMenuItem(R.id.action_spaceship));
        assertEquals(ShipActivity_.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());

        int[] items = {R.id.action_nfc_share, R.id.action_nfc_write};
        NFCActivity.NFCActionType[] actions = {NFCActivity.NFCActionType.Send, NFCActivity.NFCActionType.Write};
        for (int i = 0; i < items.length; i++) {
            sheet.onOptionsItemSelected(new RoboMenuItem(items[i]));
            Intent nfc = shadowOf(sheet).getNextStartedActivity();
            assertEquals(NFCActivity_.class.getName(), nfc.getComponent().getClassName());
            // The NFC screen gets its mode as the ordinal of the action type in the "nfc" extra.
            // The -1 default makes a missing extra fail the check.
            assertEquals(actions[i].ordinal(), nfc.getIntExtra("nfc", -1));
        }
    }

    @Test
    public void diceRollsWithinTheChosenDieAndRerolls() {
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));
        // Items 0, 1 and 2 of the dice list are expected to roll dice of 6, 20 and 100 faces.
        int[] faces = {6, 20, 100};

        for (int die = 0; die < faces.length; die++) {
            sheet.onOptionsItemSelected(new RoboMenuItem(R.id.action_roll_dice));
            chooseItem(die);
            // Thirty rolls per die. Each validate presses the result dialog's positive button,
            // which is expected to roll again and show a new result dialog for the next pass.
            for (int roll = 0; roll < 30; roll++) {
                String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
                assertTrue(message, message.startsWith("The result is: "));
                int result = Integer.parseInt(message.substring("The result is: ".length()));
                assertTrue(message, result >= 1 && result <= faces[die]);
                validate(ShadowAlertDialog.getLatestAlertDialog());
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sheetIsExportedToAPdfFile() throws Exception {
        CharacterActivity sheet = openSheet(character("Han Solo", "Human"));

        sheet.onOptionsItemSelected(new RoboMenuItem(R.id.action_export_pdf));

        // The file is named after the character and placed in the app's external files directory,
        // as the message reports.
        File pdf = new File(sheet.getExternalFilesDir(null), "Han Solo.pdf");
        assertEquals("Sheet exported to " + pdf.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // ISO-8859-1 maps each byte to one character, so the binary file's header can be compared
        // as text.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }
}
