/*
 * Shared base for fragments that list weapons, either a character's or a spaceship's, and edit
 * them in a dialog. A subclass passes its list through inflateWeapons, which also sets the mode;
 * the list is kept by reference, so adds and removes here change the caller's list. The add label
 * opens the dialog for a new Weapon, tapping a row reopens it for that weapon, and a long press
 * offers removal. validInfo(View, Weapon) copies the fields into the weapon, appends it if absent,
 * saves all characters and rebuilds the rows with updateUI.
 */
package com.jalnotor.empire.legends.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.adapters.WeaponAdapter;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.models.Weapon;
import com.jalnotor.empire.legends.android.tools.Converter;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.Strings;
import com.jalnotor.empire.legends.android.tools.UIHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericWeaponFragment extends Fragment implements ICharacterFragment {

    private View view;
    /**
     * Same list object the subclass supplied, so changes made here edit it in place.
     */
    private List<Weapon> listWeapons;
    /**
     * Rebuilt on each updateUI and used only to create the row views.
     */
    private WeaponAdapter weaponsAdapter;
    /**
     * Chooses between the skill field and the firing-arc field in the dialog, and turns
     * achievement checks off for spaceships.
     */
    protected boolean isSpaceship;

    public GenericWeaponFragment() {
        super();
        // Starts in character mode until inflateWeapons says otherwise.
        isSpaceship = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weapons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        ((TextView) this.view.findViewById(R.id.weaponsLabel)).setTypeface(FontManager.Starjedi);

        //Chaque fois qu'un clic sur add weapon est effectué, on ouvre le dialog BOX
        ((TextView) this.view.findViewById(R.id.addWeaponLabel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editInfo();
            }
        });

        updateUI();
    }

    /**
     * Must run before validInfo, selectWeapon or longSelectWeapon, which all use listWeapons. A
     * null list is replaced by a new empty one so later contains, add and get calls have a list to
     * work on.
     */
    protected void inflateWeapons(List<Weapon> listWeapons, boolean isSpaceship) {
        this.listWeapons = listWeapons;
        this.isSpaceship = isSpaceship;
        if (this.listWeapons == null) {
            this.listWeapons = new ArrayList<Weapon>();
        }
    }

    @Override
    public void editInfo() {
        // A blank Weapon is not yet in the list, so validating it appends it.
        editInfo(new Weapon());
    }

    /**
     * The dialog callback captures this same weapon object, so an existing entry is edited in
     * place and a new one is added on validate.
     */
    public void editInfo(final Weapon weapon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_weapons, null);

        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setTypeface(FontManager.Starjedi);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(getString(R.string.weapons));

        setEditText(dialogView, R.id.weaponNameEdit, weapon.name);
        setEditText(dialogView, R.id.weaponRangeEdit, weapon.range);
        setEditText(dialogView, R.id.weaponSpecialEdit, weapon.special);
        // Integer.toString never returns an empty string, so the numeric fields are always
        // prefilled.
        setEditText(dialogView, R.id.weaponHPEdit, Integer.toString(weapon.HP));
        setEditText(dialogView, R.id.weaponModsEdit, weapon.mods);
        setEditText(dialogView, R.id.weaponDamagesEdit, Integer.toString(weapon.damages));
        setEditText(dialogView, R.id.weaponCriticalEdit, Integer.toString(weapon.critique));

        // Character weapons get a skill field with suggestions from the skills array. Spaceship
        // weapons hide that field and show a firing-arc field instead.
        if (!isSpaceship) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.skills));
            ((AutoCompleteTextView) dialogView.findViewById(R.id.weaponSkillEdit)).setAdapter(adapter);
            ((AutoCompleteTextView) dialogView.findViewById(R.id.weaponSkillEdit)).setText(weapon.skill);
        } else {
            setEditText(dialogView, R.id.weaponFiringArcEdit, weapon.firingArc);
            dialogView.findViewById(R.id.weaponSkillLayout).setVisibility(View.GONE);
            dialogView.findViewById(R.id.weaponFiringArcLayout).setVisibility(View.VISIBLE);
        }

        builder.setView(dialogView).setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                validInfo(dialogView, weapon);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void validInfo(View view, Weapon weapon) {
        // A name shorter than two characters is rejected with a toast and nothing is stored. For
        // example, "A" fails and "AB" passes; the dialog has already closed, so the entries are
        // lost.
        if (getEditText(view, R.id.weaponNameEdit).length() < 2) {
            UIHelper.toast(getActivity(), getActivity().getString(R.string.force_is_too_weak_with_a_such_short_weapon_name_));
            return;
        }
        weapon.name = getEditText(view, R.id.weaponNameEdit);
        weapon.damages = Converter.ctI(getEditText(view, R.id.weaponDamagesEdit));
        // Both skill and firingArc are read in either mode, and the hidden field contributes
        // whatever text it holds.
        weapon.skill = getEditText(view, R.id.weaponSkillEdit);
        weapon.critique = Converter.ctI(getEditText(view, R.id.weaponCriticalEdit));
        weapon.HP = Converter.ctI(getEditText(view, R.id.weaponHPEdit));
        weapon.mods = getEditText(view, R.id.weaponModsEdit);
        weapon.range = getEditText(view, R.id.weaponRangeEdit);
        weapon.special = getEditText(view, R.id.weaponSpecialEdit);
        weapon.firingArc = getEditText(view, R.id.weaponFiringArcEdit);

        // An edited weapon is already in the list, so only new weapons are appended.
        if (!listWeapons.contains(weapon)) {
            listWeapons.add(weapon);
        }

        // Saves before the achievement check and before the rows are redrawn.
        DataContainer.getInstance().saveCharacters();
        if (!isSpaceship) {
            // Only character weapons count toward achievements.
            checkAchievements(weapon, DataContainer.getInstance().currentCharacter);
        }
        updateUI();
    }

    @Override
    public void validInfo(View v) {
        // The interface form has no weapon to apply, so it only redraws.
        updateUI();
    }

    @Override
    public void updateUI() {
        if (view != null && DataContainer.getInstance().currentCharacter != null) {
            LinearLayout weaponListView = (LinearLayout)view.findViewById(R.id.weaponsListview);
            // Rows are rebuilt from scratch each time, which drops stale views and their
            // listeners.
            weaponListView.removeAllViews();
            weaponsAdapter = new WeaponAdapter(getActivity(), listWeapons);
            for (int i = 0; i < weaponsAdapter.getCount(); i++) {
                // Each row is created without a parent and added to a plain LinearLayout. The
                // click handlers recover the row's position from its tag.
                View vi = weaponsAdapter.getView(i, null, null);
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectWeapon(v);
                    }
                });
                vi.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longSelectWeapon(v);
                        // Returning true consumes the long press, so the plain click listener does
                        // not fire as well.
                        return true;
                    }
                });
                weaponListView.addView(vi);
            }
        }
    }

    protected void selectWeapon(View v) {
        // The tag holds the row index as text, which is converted back to an int to index
        // listWeapons.
        int position = Converter.ctI(v.getTag().toString());
        editInfo(listWeapons.get(position));
    }

    protected void longSelectWeapon(View v) {
        final int position = Converter.ctI(v.getTag().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(listWeapons.get(position).name)
                .setItems(R.array.skills_long_menu, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the first menu entry does anything. It removes the weapon at the
                        // captured position, saves and redraws, while other entries just close the
                        // menu.
                        if (which == 0) {
                            listWeapons.remove(position);
                            DataContainer.getInstance().saveCharacters();
                            updateUI();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void checkAchievements(Weapon weapon, CharacterPlayer currentCharacter) {
        // Damages of 9 or more unlock achievement 15. Three or more weapons on the current
        // character unlock achievement 13.
        if (weapon.damages >= 9) {
            DataContainer.getInstance().unlockAchievement(15);
        }
        if (currentCharacter.weapons.size() >= 3) {
            DataContainer.getInstance().unlockAchievement(13);
        }
    }

    @Override
    public String getEditText(View view, int id) {
        // Assumes the id names an EditText inside the given view. The skill field still works here
        // because it is cast the same way.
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
