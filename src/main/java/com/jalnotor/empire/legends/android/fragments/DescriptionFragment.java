/*
 * Shows the current character's gender, age, height, hair, eyes, native world and other notes, and
 * lets the user edit them. Tapping the root view opens a dialog prefilled with the stored values.
 * Validate passes the dialog to validInfo, which writes the text fields back, stores the age only
 * when positive, saves all characters, checks the native world for achievements and refreshes the
 * labels. Each label is built as a localized caption, a colon and the value, then rendered through
 * Html.fromHtml.
 */
package com.jalnotor.empire.legends.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.tools.Converter;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.Strings;

public class DescriptionFragment extends Fragment implements ICharacterFragment {

    /**
     * Root view from onViewCreated, used by updateUI and setTextview; updateUI skips all work
     * while it is null.
     */
    private View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_character_description, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Must be set before updateUI at the end of this method, because setTextview looks labels
        // up through this field.
        this.view = view;

        this.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editInfo();
            }
        });

        ((TextView) this.view.findViewById(R.id.descriptionTitle)).setTypeface(FontManager.Starjedi);
        updateUI();
    }

    public void editInfo() {
        if (DataContainer.getInstance().currentCharacter == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_character_description, null);

        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setTypeface(FontManager.Starjedi);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(getString(R.string.description));

        // Only non-empty strings are prefilled. Age is an int, so 0 serves as its unset value and
        // leaves the age box empty.
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.gender)) {
            setEditText(dialogView, R.id.descriptionGenderEdit, DataContainer.getInstance().currentCharacter.gender);
        }
        if (DataContainer.getInstance().currentCharacter.age != 0) {
            ((EditText) dialogView.findViewById(R.id.descriptionAgeEdit)).setText(Integer.toString(DataContainer.getInstance().currentCharacter.age));
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.height)) {
            setEditText(dialogView, R.id.descriptionHeightEdit, DataContainer.getInstance().currentCharacter.height);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.hair)) {
            setEditText(dialogView, R.id.descriptionHairEdit, DataContainer.getInstance().currentCharacter.hair);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.eyes)) {
            setEditText(dialogView, R.id.descriptionEyesEdit, DataContainer.getInstance().currentCharacter.eyes);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.nativeWorld)) {
            setEditText(dialogView, R.id.descriptionWorldEdit, DataContainer.getInstance().currentCharacter.nativeWorld);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.other)) {
            setEditText(dialogView, R.id.descriptionOtherEdit, DataContainer.getInstance().currentCharacter.other);

        }
        builder.setView(dialogView)
                .setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        validInfo(dialogView);
                    }
                });
        builder.create().show();
    }

    /**
     * Text fields are copied back as typed, so an emptied box stores an empty string, which
     * updateUI treats as unset.
     */
    public void validInfo(View view) {
        DataContainer.getInstance().currentCharacter.gender = getEditText(view, R.id.descriptionGenderEdit);
        DataContainer.getInstance().currentCharacter.height = getEditText(view, R.id.descriptionHeightEdit);
        DataContainer.getInstance().currentCharacter.hair = getEditText(view, R.id.descriptionHairEdit);
        DataContainer.getInstance().currentCharacter.eyes = getEditText(view, R.id.descriptionEyesEdit);
        DataContainer.getInstance().currentCharacter.nativeWorld = getEditText(view, R.id.descriptionWorldEdit);
        DataContainer.getInstance().currentCharacter.other = getEditText(view, R.id.descriptionOtherEdit);

        // Age is parsed with Converter.ctI and kept only when above 0. For example, entering 25
        // stores 25, while a result of 0 or less keeps the previous age.
        int age = Converter.ctI(((EditText) view.findViewById(R.id.descriptionAgeEdit)).getText().toString());
        if (age > 0) {
            DataContainer.getInstance().currentCharacter.age = age;
        }
        // Saved before the achievement check, so the stored characters already hold the edited
        // native world.
        DataContainer.getInstance().saveCharacters();
        checkAchievements(DataContainer.getInstance().currentCharacter);
        updateUI();
    }

    public void updateUI() {

        if (view == null || DataContainer.getInstance().currentCharacter == null)
            return;

        // A label is written only for a set value, with 0 meaning unset for age. For example,
        // gender Female yields the R.string.gender caption followed by ": Female".
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.gender)) {
            setTextview(R.id.descriptionGender, getString(R.string.gender) + ": " + DataContainer.getInstance().currentCharacter.gender);
        }
        if (DataContainer.getInstance().currentCharacter.age != 0) {
            setTextview(R.id.descriptionAge, getString(R.string.age) + ": " + DataContainer.getInstance().currentCharacter.age);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.height)) {
            setTextview(R.id.descriptionHeight, getString(R.string.height) + ": " + DataContainer.getInstance().currentCharacter.height);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.hair)) {
            setTextview(R.id.descriptionHair, getString(R.string.hair) + ": " + DataContainer.getInstance().currentCharacter.hair);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.eyes)) {
            setTextview(R.id.descriptionEyes, getString(R.string.eyes) + ": " + DataContainer.getInstance().currentCharacter.eyes);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.nativeWorld)) {
            setTextview(R.id.descriptionWorld, getString(R.string.native_world) + ": " + DataContainer.getInstance().currentCharacter.nativeWorld);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.other)) {
            setTextview(R.id.descriptionOther, getString(R.string.other) + ": " + DataContainer.getInstance().currentCharacter.other);
        }
    }

    /**
     * Lowercases the native world before matching, so Kessel, KESSEL and kessel all unlock 10. The
     * else-if chain stops at the first match, so a text naming both Kessel and Corellia unlocks
     * only 10. A null native world skips the check.
     */
    private void checkAchievements(CharacterPlayer characterPlayer) {

        if (characterPlayer.nativeWorld != null){

            String nativeWorld = characterPlayer.nativeWorld.toLowerCase();
            if (nativeWorld.contains("kessel")) {
                DataContainer.getInstance().unlockAchievement(10);
            }else if (nativeWorld.contains("coruscant")){
                DataContainer.getInstance().unlockAchievement(22);
            }else if (nativeWorld.contains("corellia")){
                DataContainer.getInstance().unlockAchievement(23);
            }
        }
    }

    /**
     * Returns the raw text of the EditText with the given id inside the supplied view, here the
     * edit dialog.
     */
    @Override
    public String getEditText(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString();
    }

    /**
     * Writes a string straight into the dialog box; the callers check for null or empty first.
     */
    public void setEditText(View view, int id, String value) {
        ((EditText) view.findViewById(id)).setText(value);
    }

    /**
     * Parses the value as HTML before display, so markup typed into a description field is
     * rendered; null or empty text leaves the label unchanged. It looks the label up through the
     * stored view, so it relies on onViewCreated having run.
     */
    public void setTextview(int id, String value) {
        if (!Strings.isNullOrEmpty(value)) {
            ((TextView) view.findViewById(id)).setText(Html.fromHtml(value));
        }
    }
}
