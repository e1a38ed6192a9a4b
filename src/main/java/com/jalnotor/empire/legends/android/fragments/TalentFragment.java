/*
 * Shows the current character's talents as a list and lets the user add, edit and delete them
 * through dialogs. The talents list on the DataContainer singleton's current character is the only
 * data source. Each add, edit or delete changes that list in place, then calls saveCharacters and
 * rebuilds the rows with updateUI. The add label opens the dialog for a fresh Talent, a tap on a
 * row opens it for that talent, and a long press offers a menu whose first item deletes it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.adapters.TalentAdapter;
import com.jalnotor.empire.legends.android.models.Talent;
import com.jalnotor.empire.legends.android.tools.Converter;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.Strings;
import com.jalnotor.empire.legends.android.tools.UIHelper;

public class TalentFragment extends Fragment implements ICharacterFragment
{
    /**
     * Root view, set in onViewCreated; while it is null, updateUI returns without doing anything.
     */
    private View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View viewFragment = inflater.inflate(R.layout.fragment_talents,
                container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Stored before the listener and the updateUI call, since updateUI returns early while
        // this field is null.
        this.view = view;
        ((TextView) this.view.findViewById(R.id.talentsLabel))
                .setTypeface(FontManager.Starjedi);

        ((TextView) this.view.findViewById(R.id.addTalentLabel))
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        editInfo();
                    }
                });

        updateUI();
    }

    public void editInfo()
    {
        editInfo(new Talent());
    }

    /**
     * The validate button passes this same talent object to validInfo, so editing one taken from
     * the list changes that list entry directly rather than a copy.
     */
    public void editInfo(final Talent talent)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_add_talent, null);
        ((TextView) dialogView.findViewById(R.id.dialogTitle))
                .setTypeface(FontManager.Starjedi);
        ((TextView) dialogView.findViewById(R.id.dialogTitle))
                .setText(getString(R.string.talents));

        // setEditText skips null or empty values, so a fresh Talent leaves both fields at their
        // layout defaults.
        setEditText(dialogView, R.id.talentNameEdit, talent.name);
        setEditText(dialogView, R.id.talentSummaryEdit, talent.summary);

        builder.setView(dialogView).setPositiveButton(R.string.validate,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        validInfo(dialogView, talent);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void validInfo(View v)
    {
        updateUI();
    }

    public void validInfo(View dialogView, Talent talent)
    {
        // Names shorter than two characters, such as "A", stop here with a toast; the talent keeps
        // its old values and a new one is not added.
        if (getEditText(dialogView, R.id.talentNameEdit).length() < 2)
        {
            UIHelper.toast(
                    getActivity(),
                    getActivity().getString(
                            R.string.the_force_is_too_weak_with_a_such_short_skill_name_));
            return;
        }

        talent.name = getEditText(dialogView, R.id.talentNameEdit);
        talent.summary = getEditText(dialogView, R.id.talentSummaryEdit);

        // Talent does not override equals, so contains compares by identity: an edited talent
        // taken from the list is found and not added again, while the fresh Talent from editInfo()
        // is appended.
        if (!DataContainer.getInstance().currentCharacter.talents.contains(talent))
            DataContainer.getInstance().currentCharacter.talents.add(talent);

        DataContainer.getInstance().saveCharacters();
        updateUI();
    }

    public void updateUI()
    {
        // Does nothing before onViewCreated has run or while no character is selected.
        if (view == null
                || DataContainer.getInstance().currentCharacter == null)
            return;

        LinearLayout listView = (LinearLayout) view
                .findViewById(R.id.talentsListview);
        // Rows are rebuilt from scratch on every call, so no stale row survives a removal.
        listView.removeAllViews();

        TalentAdapter talentsAdapter = new TalentAdapter(getActivity(),
                DataContainer.getInstance().currentCharacter.talents);

        for (int i = 0; i < talentsAdapter.getCount(); i++)
        {
            // The adapter is called with no recycled view and no parent; selectTalent and
            // longSelectTalent later read the row's tag as its position in the talents list.
            View holder = talentsAdapter.getView(i, null, null);
            holder.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectTalent(v);
                }
            });

            holder.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    longSelectTalent(v);
                    return true;
                }
            });

            listView.addView(holder);
        }
    }

    protected void selectTalent(View v)
    {
        // The tag's string, passed through Converter.ctI, gives the list position of the talent to
        // edit.
        int index = Converter.ctI(v.getTag().toString());
        editInfo(DataContainer.getInstance().currentCharacter.talents
                .get(index));
    }

    /**
     * Only the first menu item (which == 0) acts: it removes the talent at that position, saves
     * and rebuilds the rows, so later entries shift down by one; deleting index 1 of three turns
     * the old index 2 into the new 1.
     */
    protected void longSelectTalent(View v)
    {
        final int index = Converter.ctI(v.getTag().toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(
                DataContainer.getInstance().currentCharacter.talents
                        .get(index).name)
                .setItems(R.array.skills_long_menu,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                if (which == 0)
                                {
                                    DataContainer.getInstance().currentCharacter.talents
                                            .remove(index);
                                    DataContainer.getInstance().saveCharacters();
                                    updateUI();
                                }
                            }
                        });
        builder.create().show();
    }

    public String getEditText(View v, int ID)
    {
        EditText text = ((EditText) v.findViewById(ID));
        return text.getText().toString();
    }

    /**
     * Writes textString only when it is non-empty; otherwise the field keeps whatever text it
     * already has.
     */
    public void setEditText(View v, int ID, String textString)
    {
        if (!Strings.isNullOrEmpty(textString))
        {
            EditText text = ((EditText) v.findViewById(ID));
            text.setText(textString);
        }
    }
}
