/*
 * Binds Weapon objects to rows with a name, damage, a skill, a details block and a skill icon.
 * Views are looked up with findViewById on each bind, whether the row was recycled or freshly
 * inflated. The details block joins string-resource labels with weapon fields and renders the
 * result through Html.fromHtml. Both the label resources and the field values therefore pass
 * through the HTML parser. The icon comes from DataContainer.getSkillBitmap, keyed by the weapon's
 * skill name.
 */
package com.jalnotor.empire.legends.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.models.Weapon;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.Strings;

import java.util.List;

public class WeaponAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<Weapon> listWeapons;

    public WeaponAdapter(Context context, List<Weapon> listWeapons) {
        inflater = LayoutInflater.from(context);
        this.listWeapons = listWeapons;
    }

    @Override
    public int getCount() {
        return listWeapons.size();
    }

    @Override
    public Weapon getItem(int position) {
        return listWeapons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a missing row is inflated. A recycled one keeps its layout, and every field below
        // is rewritten on it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_weapons, null);
        }

        // The tag is the row's position as an Integer, reset on every bind.
        convertView.setTag(position);
        ((TextView) convertView.findViewById(R.id.weaponName)).setTypeface(FontManager.RobotoLight);
        ((TextView) convertView.findViewById(R.id.weaponName)).setText(getItem(position).name);
        ((TextView) convertView.findViewById(R.id.weaponsDamage)).setTypeface(FontManager.RobotoLight);
        ((TextView) convertView.findViewById(R.id.weaponsDamage)).setText(Integer.toString(getItem(position).damages));
        ((TextView) convertView.findViewById(R.id.weaponSkill)).setText(getItem(position).skill);

        // Each label resource is followed directly by its value, in a fixed order: critique,
        // range, HP, mods, the optional firing arc, then special.
        StringBuilder sb = new StringBuilder();
        sb.append(inflater.getContext().getString(R.string._b_critique_b_)).append(getItem(position).critique);
        sb.append(inflater.getContext().getString(R.string._br_b_range_b_)).append(getItem(position).range);
        sb.append(inflater.getContext().getString(R.string.hard_points)).append(getItem(position).HP);
        sb.append(inflater.getContext().getString(R.string.mods)).append(getItem(position).mods);
        // The firing arc label is skipped entirely when the field is null or empty, so a weapon
        // without one shows no empty label.
        if (!Strings.isNullOrEmpty(getItem(position).firingArc))
            sb.append(inflater.getContext().getString(R.string.ship_firing_arc_label)).append(getItem(position).firingArc);
        sb.append(inflater.getContext().getString(R.string._br_b_special_b_)).append(getItem(position).special);

        ((TextView) convertView.findViewById(R.id.weaponVarious)).setText(Html.fromHtml(sb.toString()));

        // The icon is looked up by the weapon's skill name; without one the image is cleared.
        // Exceptions are only logged, leaving the image view unchanged.
        try {
            // Keyed by skill name, so weapons sharing a skill show the same icon.
            Bitmap bitmap = DataContainer.getInstance().getSkillBitmap(getItem(position).skill);
            if (bitmap != null)
                ((ImageView) convertView.findViewById(R.id.weaponSkillImage)).setImageBitmap(bitmap);
            else
                ((ImageView) convertView.findViewById(R.id.weaponSkillImage)).setImageDrawable(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

}
