/*
 * Shows the current character's credits, armor, equipment text and encumbrance, and edits them
 * through a dialog. onViewCreated keeps the root view, makes a tap on it open editInfo, and draws
 * the labels with updateUI. editInfo fills a dialog from DataContainer's currentCharacter. Its
 * validate button passes the dialog view to validInfo, which writes the fields back, saves every
 * character and calls updateUI again. The singleton's currentCharacter is the only shared state,
 * and updateUI does nothing until the view exists.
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
import com.jalnotor.empire.legends.android.tools.Converter;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.Strings;

public class EquipmentsFragment extends Fragment implements ICharacterFragment {

    private View view;
    private TextView equipmentsMisc;
    private TextView armorLabel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_equipments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // updateUI reads labels from this field, and its null check covers calls made before this
        // point.
        this.view = view;

        equipmentsMisc = (TextView) this.view.findViewById(R.id.equipmentsMisc);
        armorLabel = (TextView) this.view.findViewById(R.id.armorLabel);

        // The root view is the tap target, so tapping the sheet opens the editor.
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editInfo();
            }
        });
        ((TextView) this.view.findViewById(R.id.equipmentsLabel)).setTypeface(FontManager.Starjedi);
        ((TextView) this.view.findViewById(R.id.creditsLabel)).setTypeface(FontManager.RobotoLight);

        updateUI();
    }

    @Override
    public void editInfo() {
        // With no selected character there is nothing to prefill or write back, so no dialog
        // opens.
        if (DataContainer.getInstance().currentCharacter == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog provides the container.
        final View dialogView = inflater.inflate(R.layout.dialog_equipments, null);

        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setTypeface(FontManager.Starjedi);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(getString(R.string.equipments));

        // setEditText skips null or empty strings, so those fields keep the layout's default text.
        // Numbers always become non-empty text and are always filled in.
        setEditText(dialogView, R.id.creditsEdit, Integer.toString(DataContainer.getInstance().currentCharacter.credits));
        setEditText(dialogView, R.id.encumbranceEdit, DataContainer.getInstance().currentCharacter.encumbrance);
        setEditText(dialogView, R.id.equipmentsEdit, DataContainer.getInstance().currentCharacter.equipments);
        setEditText(dialogView, R.id.armorEdit, Integer.toString(DataContainer.getInstance().currentCharacter.armor));

        // Only the validate button applies the input. Closing the dialog any other way leaves the
        // character unchanged.
        builder.setView(dialogView).setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                validInfo(dialogView);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void validInfo(View view) {
        // A negative result leaves credits as they were. For example, entering "-5" keeps the
        // previous amount.
        int credits = Converter.ctI(getEditText(view, R.id.creditsEdit));
        if (credits >= 0) {
            DataContainer.getInstance().currentCharacter.credits = credits;
        }
        // Text fields are stored exactly as typed, including empty strings, which updateUI then
        // shows as cleared labels.
        DataContainer.getInstance().currentCharacter.encumbrance = getEditText(view, R.id.encumbranceEdit);
        DataContainer.getInstance().currentCharacter.equipments = getEditText(view, R.id.equipmentsEdit);
        DataContainer.getInstance().currentCharacter.armor = Converter.ctI(getEditText(view, R.id.armorEdit));

        // Saves the whole character collection first, then redraws the labels from the updated
        // model.
        DataContainer.getInstance().saveCharacters();
        updateUI();
    }

    @Override
    public void updateUI() {
        // Calls before onViewCreated, or while no character is selected, are ignored.
        if (view != null && DataContainer.getInstance().currentCharacter != null) {
            ((TextView) view.findViewById(R.id.creditsLabel)).setText(Integer.toString(
                    DataContainer.getInstance().currentCharacter.credits));
            ((TextView) view.findViewById(R.id.armorLabel)).setText(getString(R.string.armor_formatter,
                    DataContainer.getInstance().currentCharacter.armor));
            // When the value is null or empty, the label is cleared.
            if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.equipments)) {
                equipmentsMisc.setText(DataContainer.getInstance().currentCharacter.equipments);
            } else {
                equipmentsMisc.setText("");
            }
            // A non-empty value is shown after the localized label and a colon. If the string
            // resource reads "Encumbrance" and the value is "5", the label shows "Encumbrance: 5".
            if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.encumbrance)) {
                String encumbrance = getString(R.string.encumbrance);
                String encumbranceValue = DataContainer.getInstance().currentCharacter.encumbrance;
                ((TextView) view.findViewById(R.id.encumbranceLabel)).setText(encumbrance + ": " + encumbranceValue);
            } else {
                ((TextView) view.findViewById(R.id.encumbranceLabel)).setText("");
            }
        }
    }

    @Override
    public String getEditText(View view, int id) {
        // Assumes the id names an EditText inside the given view.
        EditText editText = (EditText) view.findViewById(id);
        return editText.getText().toString();
    }

    public void setEditText(View view, int id, String text) {
        // Null or empty text leaves the field untouched instead of blanking it.
        if (!Strings.isNullOrEmpty(text)) {
            EditText editText = (EditText) view.findViewById(id);
            editText.setText(text);
        }
    }

}
