/*
 * Shows the current character's soak, wounds, strain, defense, force and XP, and edits them
 * through a dialog or by tapping the wound and strain numbers. onViewCreated caches the force
 * views, sets fonts, makes a tap on the root open the editor, binds the tap-to-adjust handlers and
 * draws once. Every change is written onto DataContainer's current character, saved with
 * saveCharacters and redrawn through updateUI. updateUI also tints the wound and strain numbers by
 * how full they are. The dialog path additionally checks an achievement that needs both XP and
 * credits.
 */
package com.jalnotor.empire.legends.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.tools.Converter;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;

public class StateFragment extends Fragment implements ICharacterFragment {

    /**
     * Root view from onViewCreated; it is null before then, which makes updateUI return early.
     */
    private View view;
    /**
     * Cached in onViewCreated so updateUI can show or hide the force row without a lookup; both
     * are null until then.
     */
    LinearLayout forceLayout;
    TextView forceValue;
    /**
     * Top value of a colour channel. Red and green always add up to it, so neither channel of the
     * tint goes above 180.
     */
    private static final int RGBMAX = 180;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_character_state, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        ((TextView) this.view.findViewById(R.id.characterStateLabel)).setTypeface(FontManager.Starjedi);

        forceLayout = (LinearLayout) this.view.findViewById(R.id.forceLayout);
        forceValue = (TextView) this.view.findViewById(R.id.forceValue);

        ((TextView) this.view.findViewById(R.id.soakValue)).setTypeface(FontManager.RobotoLight);
        ((TextView) this.view.findViewById(R.id.woundsValue)).setTypeface(FontManager.RobotoLight);
        ((TextView) this.view.findViewById(R.id.woundsTotalValue)).setTypeface(FontManager.RobotoLight);
        ((TextView) this.view.findViewById(R.id.strainValue)).setTypeface(FontManager.RobotoLight);
        ((TextView) this.view.findViewById(R.id.strainTotalValue)).setTypeface(FontManager.RobotoLight);
        ((TextView) this.view.findViewById(R.id.defenseValue)).setTypeface(FontManager.RobotoLight);
        forceValue.setTypeface(FontManager.RobotoLight);
        ((TextView) this.view.findViewById(R.id.XPValue)).setTypeface(FontManager.RobotoLight);

        // Taps on the root open the full editor; the four number views get their own click
        // handlers in bindEvents.
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editInfo();
            }
        });

        bindEvents();
        updateUI();
    }

    @Override
    public void editInfo() {
        // Without a character there is nothing to edit, and the dialog would otherwise read its
        // fields from null.
        if (DataContainer.getInstance().currentCharacter == null)
            return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_character_state, null);

        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setTypeface(FontManager.Starjedi);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(getString(R.string.character_state));

        // setEditText skips zero, so zero fields open empty instead of showing "0".
        setEditText(dialogView, R.id.characterStateSoak, DataContainer.getInstance().currentCharacter.soak);
        setEditText(dialogView, R.id.characterStateWoundsTotal, DataContainer.getInstance().currentCharacter.totalWounds);
        setEditText(dialogView, R.id.characterStateWoundsCurrent, DataContainer.getInstance().currentCharacter.currentWounds);
        setEditText(dialogView, R.id.characterStateStrainTotal, DataContainer.getInstance().currentCharacter.totalStrain);
        setEditText(dialogView, R.id.characterStateStrainCurrent, DataContainer.getInstance().currentCharacter.currentStrain);
        setEditText(dialogView, R.id.characterStateDefenseRange, DataContainer.getInstance().currentCharacter.defenseRange);
        setEditText(dialogView, R.id.characterStateDefenseMelee, DataContainer.getInstance().currentCharacter.defenseMelee);
        setEditText(dialogView, R.id.characterStateForce, DataContainer.getInstance().currentCharacter.force);
        setEditText(dialogView, R.id.stateTotalXPEdit, DataContainer.getInstance().currentCharacter.totalXP);
        setEditText(dialogView, R.id.stateCurrentXPEdit, DataContainer.getInstance().currentCharacter.currentXP);

        // Only the positive button saves; dismissing the dialog leaves the character untouched.
        builder.setView(dialogView).setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                validInfo(dialogView);
            }
        });
        builder.create().show();
    }

    @Override
    public void validInfo(View dialogView) {
        // All ten fields are overwritten from the dialog in one pass, including fields the user
        // left alone; those were pre-filled from the same values unless they were zero.
        DataContainer.getInstance().currentCharacter.soak = getEditTextAsInt(dialogView, R.id.characterStateSoak);
        DataContainer.getInstance().currentCharacter.totalWounds = getEditTextAsInt(dialogView, R.id.characterStateWoundsTotal);
        DataContainer.getInstance().currentCharacter.currentWounds = getEditTextAsInt(dialogView, R.id.characterStateWoundsCurrent);
        DataContainer.getInstance().currentCharacter.totalStrain = getEditTextAsInt(dialogView, R.id.characterStateStrainTotal);
        DataContainer.getInstance().currentCharacter.currentStrain = getEditTextAsInt(dialogView, R.id.characterStateStrainCurrent);
        DataContainer.getInstance().currentCharacter.defenseRange = getEditTextAsInt(dialogView, R.id.characterStateDefenseRange);
        DataContainer.getInstance().currentCharacter.defenseMelee = getEditTextAsInt(dialogView, R.id.characterStateDefenseMelee);
        DataContainer.getInstance().currentCharacter.force = getEditTextAsInt(dialogView, R.id.characterStateForce);
        DataContainer.getInstance().currentCharacter.totalXP = getEditTextAsInt(dialogView, R.id.stateTotalXPEdit);
        DataContainer.getInstance().currentCharacter.currentXP = getEditTextAsInt(dialogView, R.id.stateCurrentXPEdit);

        // Saved before the achievement check and the redraw, so the stored data already holds the
        // new values.
        DataContainer.getInstance().saveCharacters();

        checkAchievements(DataContainer.getInstance().currentCharacter);

        updateUI();
    }

    @Override
    public void updateUI() {
        // Returns before onViewCreated has stored the view, or when no character is loaded.
        if (this.view == null || DataContainer.getInstance().currentCharacter == null) {
            return;
        }

        // Character state fragment
        ((TextView) view.findViewById(R.id.soakValue)).setText(Integer.toString(DataContainer.getInstance().currentCharacter.soak));
        ((TextView) view.findViewById(R.id.woundsValue)).setText(Integer.toString(DataContainer.getInstance().currentCharacter.currentWounds));
        ((TextView) view.findViewById(R.id.woundsTotalValue)).setText(Integer.toString(DataContainer.getInstance().currentCharacter.totalWounds));
        ((TextView) view.findViewById(R.id.strainValue)).setText(Integer.toString(DataContainer.getInstance().currentCharacter.currentStrain));
        ((TextView) view.findViewById(R.id.strainTotalValue)).setText(Integer.toString(DataContainer.getInstance().currentCharacter.totalStrain));
        ((TextView) view.findViewById(R.id.defenseValue)).setText(DataContainer.getInstance().currentCharacter.defenseRange + "/" + DataContainer.getInstance().currentCharacter.defenseMelee);
        // A force of zero or less hides the whole force row instead of showing 0.
        if (DataContainer.getInstance().currentCharacter.force > 0) {
            forceLayout.setVisibility(View.VISIBLE);
            forceValue.setText(Integer.toString(DataContainer.getInstance().currentCharacter.force));
        } else {
            forceLayout.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.XPValue)).setText(DataContainer.getInstance().currentCharacter.currentXP + "/" + DataContainer.getInstance().currentCharacter.totalXP);

        // The current and total labels get the same tint from the current/total ratio; e.g. 6 of
        // 12 wounds gives val 50, rgbval 90 and rgb(90, 90, 0) on both.
        changeStateColor(DataContainer.getInstance().currentCharacter.currentWounds, DataContainer.getInstance().currentCharacter.totalWounds, R.id.woundsValue);
        changeStateColor(DataContainer.getInstance().currentCharacter.currentWounds, DataContainer.getInstance().currentCharacter.totalWounds, R.id.woundsTotalValue);
        changeStateColor(DataContainer.getInstance().currentCharacter.currentStrain, DataContainer.getInstance().currentCharacter.totalStrain, R.id.strainValue);
        changeStateColor(DataContainer.getInstance().currentCharacter.currentStrain, DataContainer.getInstance().currentCharacter.totalStrain, R.id.strainTotalValue);
    }

    /**
     * A tap on the current value lowers it by one, and a tap on the total value raises the current
     * value by one. The total itself changes only through the dialog.
     */
    private void bindEvents() {
        ((TextView) view.findViewById(R.id.woundsValue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeWounds(-1);
            }
        });
        ((TextView) view.findViewById(R.id.woundsTotalValue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeWounds(1);
            }
        });
        ((TextView) view.findViewById(R.id.strainValue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStrain(-1);
            }
        });
        ((TextView) view.findViewById(R.id.strainTotalValue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStrain(1);
            }
        });
    }

    /**
     * Maps the current/max ratio to a green-to-red colour using integer arithmetic. For example, 3
     * of 12 gives val 25 and rgbval 45, which is rgb(45, 135, 0). A max of 0 or less is treated as
     * 100%, which is full red. Ratios outside 0% to 100% are kept within them.
     */
    private void changeStateColor(int current, int max, int id) {
        int val = 100;
        if (max > 0) {
            // Integer division truncates before the clamp: 5 of 12 gives 41, and 15 of 12 gives
            // 125, which is clamped to 100.
            val = Math.max(0, Math.min(100, current * 100 / max));
        }

        // val 0 gives rgb(0, 180, 0) and val 100 gives rgb(180, 0, 0).
        int rgbval = RGBMAX * val / 100;

        ((TextView) view.findViewById(id)).setTextColor(Color.rgb(rgbval, RGBMAX - rgbval, 0));
    }

    private void checkAchievements(CharacterPlayer character) {
        // Both limits must hold at once. Credits are not edited in this fragment, so only the
        // stored value counts.
        if (character.totalXP >= 2000 && character.credits >= 10000) {
            DataContainer.getInstance().unlockAchievement(19);
        }
    }

    /**
     * Adds value to the current wounds, then clamps the result to the range 0 to totalWounds. At 0
     * a minus tap stays at 0, and at the total a plus tap stays at the total. Each tap is saved
     * and redrawn.
     */
    private void changeWounds(int value) {
        if (DataContainer.getInstance().currentCharacter == null)
            return;
        DataContainer.getInstance().currentCharacter.currentWounds += value;

        if (DataContainer.getInstance().currentCharacter.currentWounds < 0) {
            DataContainer.getInstance().currentCharacter.currentWounds = 0;
        } else if (DataContainer.getInstance().currentCharacter.currentWounds > DataContainer.getInstance().currentCharacter.totalWounds) {
            DataContainer.getInstance().currentCharacter.currentWounds = DataContainer.getInstance().currentCharacter.totalWounds;
        }

        DataContainer.getInstance().saveCharacters();
        updateUI();
    }

    /**
     * Same adjust, clamp, save and redraw steps as changeWounds, applied to the current strain and
     * bounded by totalStrain.
     */
    private void changeStrain(int value) {
        if (DataContainer.getInstance().currentCharacter == null)
            return;
        DataContainer.getInstance().currentCharacter.currentStrain += value;

        if (DataContainer.getInstance().currentCharacter.currentStrain < 0) {
            DataContainer.getInstance().currentCharacter.currentStrain = 0;
        } else if (DataContainer.getInstance().currentCharacter.currentStrain > DataContainer.getInstance().currentCharacter.totalStrain) {
            DataContainer.getInstance().currentCharacter.currentStrain = DataContainer.getInstance().currentCharacter.totalStrain;
        }

        DataContainer.getInstance().saveCharacters();
        updateUI();
    }

    @Override
    public String getEditText(View dialogView, int resourceId) {
        return ((EditText)(dialogView.findViewById(resourceId))).getText().toString();
    }

    /**
     * Parsing is left to Converter.ctI, so that method decides what an empty or non-numeric field
     * becomes.
     */
    public int getEditTextAsInt(View dialogView, int resourceId) {
        return Converter.ctI(((EditText)(dialogView.findViewById(resourceId))).getText().toString());
    }

    public void setEditText(View dialogView, int resourceId, int value) {
        // Zero is not written and the field stays as inflated, so a value of 0 and an unset field
        // look the same in the dialog.
        if (value != 0) {
            ((EditText)(dialogView.findViewById(resourceId))).setText(Integer.toString(value));
        }
    }
}
