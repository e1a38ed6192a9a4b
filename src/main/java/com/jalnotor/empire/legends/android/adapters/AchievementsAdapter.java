/*
 * Binds a list of Achievement objects to list rows. getView inflates the row layout once, keeps
 * its three text views in a ViewHolder stored as the row's tag, and reads the holder back on
 * recycled rows instead of searching the views again. Each bind fills in the name in uppercase,
 * the description and the points. It colors the name by comparing the achievement's id with the
 * selected achievement of the current character in the shared DataContainer singleton.
 */
package com.jalnotor.empire.legends.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.models.Achievement;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;

import java.util.List;

public class AchievementsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Stored as given, not copied, so later edits to this list change what getCount and getItem
     * return.
     */
    private List<Achievement> listAchievements;

    public AchievementsAdapter(Context context, List<Achievement> listAchievements) {
        inflater = LayoutInflater.from(context);
        this.listAchievements = listAchievements;
    }

    @Override
    public int getCount() {
        return listAchievements.size();
    }

    @Override
    public Achievement getItem(int position) {
        return listAchievements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than the achievement
        // itself.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.listview_achievements, null);

            holder = new ViewHolder();

            holder.achievementName = (TextView) view.findViewById(R.id.achievementName);
            holder.achievementDescription = (TextView) view.findViewById(R.id.achievementDescription);
            holder.achievementPoints = (TextView) view.findViewById(R.id.achievementPoints);

            // The typeface is set only when the row is created; recycled rows keep it from then
            // on.
            holder.achievementName.setTypeface(FontManager.RobotoLight);

            view.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (ViewHolder) view.getTag();
        }

        holder.achievementName.setText(getItem(position).name.toUpperCase());
        holder.achievementDescription.setText(getItem(position).description);
        // Converted with Integer.toString because setText with a bare int would be read as a
        // string resource id.
        holder.achievementPoints.setText(Integer.toString(getItem(position).points));

        // Black is set explicitly for unselected rows because a recycled row may still carry brown
        // from an earlier bind. With no current character, every row stays black.
        int couleur = R.color.black_text;
        if (DataContainer.getInstance().currentCharacter != null &&
                getItem(position).id == DataContainer.getInstance().currentCharacter.selectedAchievement)
            couleur = R.color.brown;

        holder.achievementName.setTextColor(inflater.getContext().getResources().getColor(couleur));

        return view;
    }

    static class ViewHolder {
        private TextView achievementName;
        private TextView achievementDescription;
        private TextView achievementPoints;
    }
}
