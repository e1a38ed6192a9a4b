/*
 * Binds Talent objects to rows showing the talent name in RobotoLight and its summary.
 */
package com.jalnotor.empire.legends.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.models.Talent;
import com.jalnotor.empire.legends.android.tools.FontManager;

import java.util.List;

public class TalentAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<Talent> listTalents;

    public TalentAdapter(Context context, List<Talent> listTalents) {
        inflater = LayoutInflater.from(context);
        this.listTalents = listTalents;
    }

    @Override
    public int getCount() {
        return listTalents.size();
    }

    @Override
    public Talent getItem(int position) {
        return listTalents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Every call inflates a fresh row and overwrites the parameter, so the view passed in is
        // never reused and no holder is kept.
        view = inflater.inflate(R.layout.listview_talents, null);

        // The tag is the position as a String, while the skill and weapon rows store an Integer.
        view.setTag(Integer.toString(position));
        ((TextView) view.findViewById(R.id.talentName)).setTypeface(FontManager.RobotoLight);
        ((TextView) view.findViewById(R.id.talentName)).setText(getItem(position).name);
        ((TextView) view.findViewById(R.id.talentSummary)).setText(getItem(position).summary);

        return view;
    }

}
