/*
 * Lists the attachments of the current character's spaceship and lets the user add, edit and
 * delete them through dialogs. onViewCreated caches the spaceship's attachment list in a field.
 * Each later change goes through that field, then saveCharacters is called and updateUI rebuilds
 * the rows. The add label opens the edit dialog for a fresh ShipAttachment, a tap on a row opens
 * it for that attachment, and a long press offers a menu whose first item removes it.
 */
package com.jalnotor.empire.legends.android.ship.fragments;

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
import com.jalnotor.empire.legends.android.adapters.AttachmentAdapter;
import com.jalnotor.empire.legends.android.ship.models.ShipAttachment;
import com.jalnotor.empire.legends.android.tools.Converter;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.Strings;
import com.jalnotor.empire.legends.android.tools.UIHelper;

import java.util.List;

public class ShipAttachmentsFragment extends Fragment
{
    private View view;

    /**
     * The spaceship's own list object, not a copy, so additions and removals made through it are
     * what saveCharacters stores.
     */
    private List<ShipAttachment> listAttachments;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_ship_attachments, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;
        // With no character selected, the method returns before the add listener is attached and
        // leaves listAttachments null.
        if (DataContainer.getInstance().currentCharacter == null)
            return;
        // The current character's spaceship must already exist here, since its list is read
        // directly.
        listAttachments = DataContainer.getInstance().currentCharacter.spaceship.listAttachments;

        ((TextView) this.view.findViewById(R.id.attachmentsTitle))
                .setTypeface(FontManager.Starjedi);
        ((TextView) this.view.findViewById(R.id.addAttachmentLabel))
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
        editInfo(new ShipAttachment());
    }

    /**
     * The validate button passes this same attachment to validInfo, so editing one taken from the
     * list changes that entry directly.
     */
    public void editInfo(final ShipAttachment attachment)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_attachments, null);
        ((TextView) dialogView.findViewById(R.id.dialogTitle))
                .setTypeface(FontManager.Starjedi);
        ((TextView) dialogView.findViewById(R.id.dialogTitle))
                .setText(getString(R.string.ship_attachments));

        setEditText(dialogView, R.id.attachmentNameEdit, attachment.name);
        // Integer.toString never returns empty text, so the HP field is always written, for
        // example "12" when HPRequired is 12; the other three fields are skipped when null or
        // empty.
        setEditText(dialogView, R.id.attachmentHPEdit,
                Integer.toString(attachment.HPRequired));
        setEditText(dialogView, R.id.attachmentModifiersEdit,
                attachment.baseModifiers);
        setEditText(dialogView, R.id.attachmentModificationsEdit,
                attachment.modifications);

        builder.setView(dialogView).setPositiveButton(R.string.validate,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        validInfo(dialogView, attachment);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void validInfo(View dialogView, ShipAttachment attachment)
    {
        // Names shorter than two characters stop here with a toast, and none of the attachment's
        // fields change.
        if (getEditText(dialogView, R.id.attachmentNameEdit).length() < 2)
        {
            UIHelper.toast(
                    getActivity(),
                    getActivity().getString(
                            R.string.the_force_is_too_weak_with_a_such_short_skill_name_));
            return;
        }

        attachment.name = getEditText(dialogView, R.id.attachmentNameEdit);
        // The HP text goes through Converter.ctI before it is stored.
        attachment.HPRequired = Converter.ctI(getEditText(dialogView,
                R.id.attachmentHPEdit));
        attachment.baseModifiers = getEditText(dialogView,
                R.id.attachmentModifiersEdit);
        attachment.modifications = getEditText(dialogView,
                R.id.attachmentModificationsEdit);

        // The contains check stops an attachment already in the list from being added a second
        // time when it is edited.
        if (!listAttachments.contains(attachment))
            listAttachments.add(attachment);

        DataContainer.getInstance().saveCharacters();
        updateUI();
    }

    public void validInfo(View v)
    {
        updateUI();
    }

    public void updateUI()
    {
        // Does nothing before onViewCreated has run or while no character is selected.
        if (view == null
                || DataContainer.getInstance().currentCharacter == null)
            return;

        LinearLayout listView = (LinearLayout) view
                .findViewById(R.id.attachmentsListview);
        // Rows are rebuilt from scratch on every call, so no stale row survives a removal.
        listView.removeAllViews();

        AttachmentAdapter adapter = new AttachmentAdapter(getActivity(),
                listAttachments);
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // The loop position is captured for both listeners, so each row knows its place in the
            // list as it was when this rebuild ran.
            final int index = i;
            View holder = adapter.getView(i, null, null);
            holder.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectAttachment(index);
                }
            });

            holder.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    longSelectWeapon(index);
                    return true;
                }
            });

            listView.addView(holder);
        }
    }

    protected void selectAttachment(int index)
    {
        editInfo(listAttachments.get(index));
    }

    /**
     * Only the first menu item (which == 0) acts: it removes the attachment at that position,
     * saves and rebuilds the rows, which gives each remaining row its new position, e.g. after
     * removing index 0 of two, the old index 1 becomes 0.
     */
    protected void longSelectWeapon(final int index)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(listAttachments.get(index).name).setItems(
                R.array.skills_long_menu,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == 0)
                        {
                            listAttachments.remove(index);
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
