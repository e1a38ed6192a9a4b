/*
 * Shows the current character's background, obligations and motivations, and lets the user edit
 * them. Tapping the root view calls editInfo, which opens a dialog prefilled from the character
 * held by DataContainer.getInstance(). The dialog's validate button hands the dialog view to
 * validInfo, which copies non-empty entries back, saves all characters and calls updateUI to
 * refresh the labels. The shown text always follows whichever character that container currently
 * holds.
 */
package com.jalnotor.empire.legends.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.Strings;

public class BackgroundFragment extends Fragment implements ICharacterFragment {

    /**
     * Root view kept from onViewCreated; it stays null until then, which is why updateUI checks it
     * before touching any label.
     */
    private View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_background, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Stored before updateUI runs at the end of this method, since updateUI returns early
        // while the field is null.
        this.view = view;

        this.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editInfo();
            }
        });

        ((TextView) view.findViewById(R.id.backgroundTitle)).setTypeface(FontManager.Starjedi);

        updateUI();
    }

    public void editInfo() {
        // Nothing is edited while no character is selected.
        if (DataContainer.getInstance().currentCharacter == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_background, null);

        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setTypeface(FontManager.Starjedi);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(getString(R.string.background));

        // Each box is prefilled only when its stored text is non-empty; otherwise it keeps
        // whatever the dialog layout defines.
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.background)) {
            ((TextView) dialogView.findViewById(R.id.backgroundEdit)).setText(DataContainer.getInstance().currentCharacter.background);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.obligations)) {
            ((TextView) dialogView.findViewById(R.id.obligationsEdit)).setText(DataContainer.getInstance().currentCharacter.obligations);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.motivations)) {
            ((TextView) dialogView.findViewById(R.id.motivationsEdit)).setText(DataContainer.getInstance().currentCharacter.motivations);
        }

        builder.setView(dialogView)
                .setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // dialogView is final so this listener can read the edited boxes after
                        // validate is pressed; closing the dialog any other way leaves the
                        // character unchanged.
                        validInfo(dialogView);
                    }
                });
        builder.create().show();
    }

    /**
     * Copies each box back only when it is non-empty, so an empty box keeps the stored text. For
     * example, filling in only motivations changes that one field while background and obligations
     * stay as they were. The characters are saved first, then the labels are refreshed.
     */
    public void validInfo(View view) {

        String background = getEditText(view, R.id.backgroundEdit);
        if (!Strings.isNullOrEmpty(background)) {
            DataContainer.getInstance().currentCharacter.background = background;
        }

        String obligations = getEditText(view, R.id.obligationsEdit);
        if (!Strings.isNullOrEmpty(obligations)) {
            DataContainer.getInstance().currentCharacter.obligations = obligations;
        }

        String motivations = getEditText(view, R.id.motivationsEdit);
        if (!Strings.isNullOrEmpty(motivations)) {
            DataContainer.getInstance().currentCharacter.motivations = motivations;
        }

        DataContainer.getInstance().saveCharacters();
        updateUI();
    }

    public void updateUI() {

        if (view == null || DataContainer.getInstance().currentCharacter == null)
            return;

        // Only the background is parsed as HTML, so markup typed there is shown as styled text,
        // while obligations and motivations are shown as entered.
        if (DataContainer.getInstance().currentCharacter.background != null) {
            Spanned styledText = Html.fromHtml(DataContainer.getInstance().currentCharacter.background);
            ((TextView) view.findViewById(R.id.backgroundLabel)).setText(styledText);
        }

        ((TextView) view.findViewById(R.id.obligationsLabel)).setText(DataContainer.getInstance().currentCharacter.obligations);
        ((TextView) view.findViewById(R.id.motivationsLabel)).setText(DataContainer.getInstance().currentCharacter.motivations);
    }

    /**
     * Reads the raw text of the EditText with the given id inside the supplied view, here the edit
     * dialog.
     */
    @Override
    public String getEditText(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString();
    }
}
