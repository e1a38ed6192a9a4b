/*
 * Shows the current character's six characteristic scores and lets the user edit them as numbers.
 * Tapping the root view opens a dialog prefilled through setEditText. Validate sends the dialog to
 * validInfo, which parses each box with Converter.ctI, saves all characters, checks two score
 * thresholds for achievements, refreshes the labels and finally asks the hosting CharacterActivity
 * to refresh its skills adapter. All reads and writes go through the current character returned by
 * DataContainer.getInstance().
 */
package com.jalnotor.empire.legends.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.activities.CharacterActivity;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.tools.Converter;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;

public class CharacteristicsFragment extends Fragment implements ICharacterFragment {

    /**
     * Root view set in onViewCreated; updateUI does nothing while it is null.
     */
    private View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_character_characteristics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Kept before the typefaces and click listener are set up and before updateUI runs, which
        // relies on it.
        this.view = view;

        ((TextView) this.view.findViewById(R.id.characteristicsTitle)).setTypeface(FontManager.Starjedi);
        ((TextView) this.view.findViewById(R.id.characteristicsTitle)).setText(getString(R.string.characteristics));

        ((TextView) this.view.findViewById(R.id.characteristicsBrawn)).setTypeface(FontManager.RobotoLight);
        ((TextView) this.view.findViewById(R.id.characteristicsAgility)).setTypeface(FontManager.RobotoLight);
        ((TextView) this.view.findViewById(R.id.characteristicsCunning)).setTypeface(FontManager.RobotoLight);
        ((TextView) this.view.findViewById(R.id.characteristicsIntellect)).setTypeface(FontManager.RobotoLight);
        ((TextView) this.view.findViewById(R.id.characteristicsWillpower)).setTypeface(FontManager.RobotoLight);
        ((TextView) this.view.findViewById(R.id.characteristicsPresence)).setTypeface(FontManager.RobotoLight);

        this.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editInfo();
            }
        });

        updateUI();
    }

    public void editInfo() {
        if (DataContainer.getInstance().currentCharacter == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_character_characteristics, null);

        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setTypeface(FontManager.Starjedi);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(getString(R.string.characteristics));

        // Scores of 0 are left out of the dialog: a brawn of 0 leaves its box empty, while a brawn
        // of 3 shows 3.
        setEditText(dialogView, R.id.characteristicsBrawnEdit, DataContainer.getInstance().currentCharacter.brawn);
        setEditText(dialogView, R.id.characteristicsAgilityEdit, DataContainer.getInstance().currentCharacter.agility);
        setEditText(dialogView, R.id.characteristicsIntellectEdit, DataContainer.getInstance().currentCharacter.intellect);
        setEditText(dialogView, R.id.characteristicsCunningEdit, DataContainer.getInstance().currentCharacter.cunning);
        setEditText(dialogView, R.id.characteristicsWillpowerEdit, DataContainer.getInstance().currentCharacter.willpower);
        setEditText(dialogView, R.id.characteristicsPresenceEdit, DataContainer.getInstance().currentCharacter.presence);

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
     * Overwrites all six scores on every validate, so a box left as setEditText prefilled it
     * reloads the same value through Converter.ctI.
     */
    public void validInfo(View view) {
        DataContainer.getInstance().currentCharacter.brawn = getEditTextAsInt(view, R.id.characteristicsBrawnEdit);
        DataContainer.getInstance().currentCharacter.agility = getEditTextAsInt(view, R.id.characteristicsAgilityEdit);
        DataContainer.getInstance().currentCharacter.intellect = getEditTextAsInt(view, R.id.characteristicsIntellectEdit);
        DataContainer.getInstance().currentCharacter.cunning = getEditTextAsInt(view, R.id.characteristicsCunningEdit);
        DataContainer.getInstance().currentCharacter.willpower = getEditTextAsInt(view, R.id.characteristicsWillpowerEdit);
        DataContainer.getInstance().currentCharacter.presence = getEditTextAsInt(view, R.id.characteristicsPresenceEdit);

        // Persisted before the achievement check, so the saved characters already hold the new
        // scores.
        DataContainer.getInstance().saveCharacters();
        checkAchievements(DataContainer.getInstance().currentCharacter);
        // The following call casts the host to CharacterActivity so that screen's skills adapter
        // is refreshed after the scores change; the cast throws ClassCastException if the fragment
        // sits in any other activity.
        updateUI();
        ((CharacterActivity)getActivity()).updateSkillsAdapter();
    }

    /**
     * Writes each score as a decimal string, so 0 appears here as 0 even though the edit dialog
     * leaves it blank.
     */
    public void updateUI() {

        if (view == null || DataContainer.getInstance().currentCharacter == null)
            return;

        ((TextView) view.findViewById(R.id.characteristicsBrawn)).setText(Integer.toString(DataContainer.getInstance().currentCharacter.brawn));
        ((TextView) view.findViewById(R.id.characteristicsAgility)).setText(Integer.toString(DataContainer.getInstance().currentCharacter.agility));
        ((TextView) view.findViewById(R.id.characteristicsIntellect)).setText(Integer.toString(DataContainer.getInstance().currentCharacter.intellect));
        ((TextView) view.findViewById(R.id.characteristicsCunning)).setText(Integer.toString(DataContainer.getInstance().currentCharacter.cunning));
        ((TextView) view.findViewById(R.id.characteristicsWillpower)).setText(Integer.toString(DataContainer.getInstance().currentCharacter.willpower));
        ((TextView) view.findViewById(R.id.characteristicsPresence)).setText(Integer.toString(DataContainer.getInstance().currentCharacter.presence));
    }

    /**
     * Each threshold is tested on its own: brawn 5 with willpower 4 unlocks only achievement 14,
     * while both at 5 or more unlock 14 and 20. It runs on every validate, so a threshold already
     * reached calls unlockAchievement again.
     */
    private void checkAchievements(CharacterPlayer characterPlayer) {
        if (characterPlayer.brawn >= 5) {
            DataContainer.getInstance().unlockAchievement(14);
        }

        if (characterPlayer.willpower >= 5) {
            DataContainer.getInstance().unlockAchievement(20);
        }
    }

    @Override
    public String getEditText(View view, int id) {
        return null;
    }

    /**
     * Reads the box's raw text and leaves all parsing, including of blank or non-numeric input, to
     * Converter.ctI.
     */
    public int getEditTextAsInt(View view, int id) {
        return Converter.ctI(((EditText) view.findViewById(id)).getText().toString());
    }

    /**
     * Leaves the box untouched for 0, so the dialog shows it empty rather than prefilled with 0.
     */
    public void setEditText(View view, int id, int value) {
        if (value != 0) {
            ((EditText) view.findViewById(id)).setText(Integer.toString(value));
        }
    }
}
