/*
 * Shows the current character's skills as a list of rows and lets the user add, edit, bulk-add and
 * delete them. onViewCreated keeps the root view, wires the add and see-all labels and calls
 * updateUI, which rebuilds the rows from DataContainer's current character through SkillAdapter.
 * Every edit goes through editInfo(Skill), whose dialog hands that same Skill object to validInfo.
 * validInfo writes the fields back, adds the skill if it is absent, sorts the list, saves and
 * checks achievements. Row clicks and long clicks read the row's tag as an index into the
 * character's skills list.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.activities.CharacterActivity;
import com.jalnotor.empire.legends.android.adapters.SkillAdapter;
import com.jalnotor.empire.legends.android.models.Skill;
import com.jalnotor.empire.legends.android.tools.Converter;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.Strings;
import com.jalnotor.empire.legends.android.tools.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SkillsFragment extends Fragment implements ICharacterFragment {

    /**
     * Root view kept from onViewCreated; it is null before that, which is how updateUI knows to do
     * nothing.
     */
    private View view;
    /**
     * A new adapter replaces this one on every updateUI call; it only supplies row views and is
     * not attached to any list widget.
     */
    private SkillAdapter skillAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_skills, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        ((TextView) this.view.findViewById(R.id.skillsLabel)).setTypeface(FontManager.Starjedi);

        ((TextView) this.view.findViewById(R.id.addSkillLabel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editInfo();
            }
        });
        ((TextView) this.view.findViewById(R.id.seeAllSkillsLabel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seeAllSkills();
            }
        });

        // Draws the rows the first time; calls to updateUI before this point returned early
        // because view was still null.
        updateUI();
    }

    @Override
    public void editInfo() {
        // A fresh Skill joins the character's list only if validInfo accepts the dialog;
        // dismissing the dialog leaves the list untouched.
        editInfo(new Skill());
    }

    /**
     * Opens the editor for an existing or new skill. The positive button captures this same Skill
     * object and changes it in place, so saving an already-listed skill needs no lookup.
     */
    public void editInfo(final Skill skill) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_skill, null);

        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setTypeface(FontManager.Starjedi);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(getString(R.string.skills));

        setEditText(dialogView, R.id.skillNameEdit, skill.name);
        // The rank string is never empty, so it is always written; a new skill shows whatever rank
        // the Skill constructor sets.
        setEditText(dialogView, R.id.skillRankEdit, Integer.toString(skill.rank));

        // Suggestions come from the same skills string array that seeAllSkills and addAllSkills
        // use.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.skills));
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) dialogView.findViewById(R.id.skillNameEdit);
        autoCompleteTextView.setAdapter(adapter);

        ((CheckBox) dialogView.findViewById(R.id.skillCareerCheckbox)).setChecked(skill.career);

        builder.setView(dialogView).setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                validInfo(dialogView, skill);
            }
        });
        builder.create().show();
    }

    /**
     * A name shorter than two characters stops here with a toast, leaving the Skill and the list
     * unchanged; e.g. "A" is rejected and "Ag" passes.
     */
    protected void validInfo(View dialogView, Skill skill) {
        if (getEditText(dialogView, R.id.skillNameEdit).length() < 2) {
            UIHelper.toast(getActivity(), getActivity().getString(R.string.the_force_is_too_weak_with_a_such_short_skill_name_));
            return;
        }

        skill.name = getEditText(dialogView, R.id.skillNameEdit);
        // The rank text is parsed by Converter.ctI, and the result is stored with no range check
        // here.
        skill.rank = Converter.ctI(getEditText(dialogView, R.id.skillRankEdit));
        skill.career = ((CheckBox) dialogView.findViewById(R.id.skillCareerCheckbox)).isChecked();

        // seeAllSkills adds its skill before opening the editor, so this check keeps that skill
        // from being added a second time.
        if (!DataContainer.getInstance().currentCharacter.skills.contains(skill)) {
            DataContainer.getInstance().currentCharacter.skills.add(skill);
        }

        // Sorting reorders the list that selectSkill and longSelectSkill index with row tags, so
        // the updateUI call at the end rebuilds the rows after it.
        Collections.sort(DataContainer.getInstance().currentCharacter.skills);
        DataContainer.getInstance().saveCharacters();

        // Case-sensitive substring test on the new name. A match asks the hosting
        // CharacterActivity to refresh its weapons adapter, and the cast assumes the fragment sits
        // in that activity.
        if (skill.name.contains("Ag") || skill.name.contains("Br")) {
            ((CharacterActivity) getActivity()).updateWeaponsAdapter();
        }

        checkAchievements(skill);
        updateUI();
    }


    /**
     * The interface version has no Skill to write back, so it only redraws.
     */
    @Override
    public void validInfo(View dialogView) {
        updateUI();
    }

    @Override
    public void updateUI() {
        // Returns before onViewCreated has stored the view, or when no character is loaded.
        if (this.view == null || DataContainer.getInstance().currentCharacter == null) {
            return;
        }

        LinearLayout linearLayout = (LinearLayout) this.view.findViewById(R.id.skillsListview);
        // Old rows are dropped so that the rows mirror the list as it is now.
        linearLayout.removeAllViews();
        skillAdapter = new SkillAdapter(getActivity(), DataContainer.getInstance().currentCharacter.skills);

        for (int i = 0; i < skillAdapter.getCount(); i++) {
            // Rows are built one by one with no convertView and no parent, then added to a
            // LinearLayout, so no row is recycled.
            View item = skillAdapter.getView(i, null, null);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSkill(v);
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longSelectSkill(view);
                    return true;
                }
            });

            linearLayout.addView(item);
        }
    }

    protected void selectSkill(View view) {
        // The tag, set by SkillAdapter, is parsed with Converter.ctI and used as the index into
        // the character's skills list.
        final int index = Converter.ctI(view.getTag().toString());
        editInfo(DataContainer.getInstance().currentCharacter.skills.get(index));
    }

    protected void seeAllSkills() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.skills)
                .setItems(R.array.skills, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position in the same R.array.skills list that the
                        // dialog shows, so the name matches the tapped entry.
                        Skill skill = new Skill(getActivity().getResources().getStringArray(R.array.skills)[which]);
                        // The skill is added before editing, so it stays in the list even if its
                        // dialog is dismissed; the contains check in validInfo stops a second add.
                        DataContainer.getInstance().currentCharacter.skills.add(skill);
                        editInfo(skill);
                    }
                });
        builder.setPositiveButton(getString(R.string.add_all_skills), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                addAllSkills();
            }
        });
        builder.create().show();
    }

    /**
     * Compares names case-insensitively, so a character with "stealth" does not get a second
     * "Stealth". New skills go at the end of the list, with no sorting and no achievement checks.
     */
    protected void addAllSkills() {
        List<String> character_skills = new ArrayList<>();
        for (Skill skill : DataContainer.getInstance().currentCharacter.skills) {
            character_skills.add(skill.name.toLowerCase());
        }

        for (String skill : getResources().getStringArray(R.array.skills)) {
            if (!character_skills.contains(skill.toLowerCase())) {
                Skill newSkill = new Skill(skill);
                DataContainer.getInstance().currentCharacter.skills.add(newSkill);
            }
        }

        DataContainer.getInstance().saveCharacters();
        updateUI();
    }

    protected void longSelectSkill(View view) {
        // The index is read once, when the menu opens, and reused by the delete action.
        final int index = Converter.ctI(view.getTag().toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(DataContainer.getInstance().currentCharacter.skills.get(index).name)
                .setItems(R.array.skills_long_menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the first menu entry acts: it removes the skill at the captured
                        // index, saves and rebuilds the rows. Other entries do nothing.
                        if (which == 0) {
                            DataContainer.getInstance().currentCharacter.skills.remove(index);
                            DataContainer.getInstance().saveCharacters();
                            updateUI();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * The else-if chain tests keywords in a fixed order on the lowercased name, and only the first
     * keyword found is checked. For example, a name containing both "ranged" and "gunnery" only
     * reaches the ranged branch.
     */
    private void checkAchievements(Skill skill) {

        String skillTest = skill.name.toLowerCase();

        if (skillTest.contains("ranged")) {
            // Rank 2 or more unlocks achievement 4 only for a career containing "smuggler"; rank 3
            // or more also unlocks 5, so a smuggler at rank 3 gets both.
            if (skill.rank >= 2) {
                if (skill.rank >= 3) {
                    DataContainer.getInstance().unlockAchievement(5);
                }

                if (DataContainer.getInstance().currentCharacter.career.toLowerCase().contains("smuggler")) {
                    DataContainer.getInstance().unlockAchievement(4);
                }
            }
        } else if (skillTest.contains("brawl")) {
            if (skill.rank >= 3) {
                DataContainer.getInstance().unlockAchievement(6);
            }
        } else if (skillTest.contains("pilot")) {
            if (skill.rank >= 3) {
                DataContainer.getInstance().unlockAchievement(8);
            }
        } else if (skillTest.contains("cool")) {
            if (skill.rank >= 3) {
                DataContainer.getInstance().unlockAchievement(11);
            }
        } else if (skillTest.contains("stealth")) {
            if (skill.rank >= 3) {
                DataContainer.getInstance().unlockAchievement(25);
            }
        } else if (skillTest.contains("knowledge")) {
            // Rank 3 unlocks 9, rank 5 adds 16, and a name that also contains "outer rim" adds 18,
            // but only from rank 3. E.g. "Knowledge (Outer Rim)" at rank 5 unlocks 9, 16 and 18.
            if (skill.rank >= 3) {
                DataContainer.getInstance().unlockAchievement(9);

                if (skill.rank >= 5) {
                    DataContainer.getInstance().unlockAchievement(16);
                }

                if (skillTest.contains("outer rim")) {
                    DataContainer.getInstance().unlockAchievement(18);
                }
            }
        } else if (skillTest.contains("gunnery")) {
            if (skill.rank >= 3) {
                DataContainer.getInstance().unlockAchievement(7);
            }
        }
    }

    @Override
    public String getEditText(View dialogView, int resourceId) {
        // Returns the raw text without trimming, so a name of two spaces passes the length check
        // in validInfo.
        return ((EditText) (dialogView.findViewById(resourceId))).getText().toString();
    }

    public void setEditText(View dialogView, int resourceId, String value) {
        // Null or empty values are not written, and the field stays as inflated.
        if (!Strings.isNullOrEmpty(value)) {
            ((EditText) (dialogView.findViewById(resourceId))).setText(value);
        }
    }
}
