/*
 * Binds Skill objects to rows showing a name, a rank, a rank color and an icon. No ViewHolder is
 * kept, so each bind looks up its views with findViewById on the reused or newly inflated row. The
 * icon comes from DataContainer.getSkillBitmap, keyed by the skill's name.
 */
package com.jalnotor.empire.legends.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.models.Skill;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;

import java.util.List;

public class SkillAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<Skill> listSkills;

    public SkillAdapter(Context context, List<Skill> listSkills) {
        inflater = LayoutInflater.from(context);
        this.listSkills = listSkills;
    }

    @Override
    public int getCount() {
        return listSkills.size();
    }

    @Override
    public Skill getItem(int position) {
        return listSkills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A recycled row is reused as is. Every field below is rewritten, including the rank color
        // and the image, so nothing from the previous skill remains.
        if (view == null) {
            view = inflater.inflate(R.layout.listview_skills, null);
        }

        // The tag holds the row's position as an Integer and is replaced on every bind. The rank
        // below goes through Integer.toString, since setText on a raw int would be taken as a
        // string resource id.
        view.setTag(position);

        ((TextView) view.findViewById(R.id.skillName)).setText(getItem(position).name);
        ((TextView) view.findViewById(R.id.skillRank)).setTypeface(FontManager.RobotoLight);
        ((TextView) view.findViewById(R.id.skillRank)).setText(Integer.toString(getItem(position).rank));

        // Career skills get a brown rank color, the others the layout's black.
        if(getItem(position).career)
            ((TextView) view.findViewById(R.id.skillRank)).setTextColor(inflater.getContext().getResources().getColor(R.color.brown));
        else
            ((TextView) view.findViewById(R.id.skillRank)).setTextColor(inflater.getContext().getResources().getColor(R.color.black_text));

        // Icons are looked up by the skill's name. A null bitmap clears the image.
        Bitmap bitmap = DataContainer.getInstance().getSkillBitmap(getItem(position).name);
        if (bitmap != null)
            ((ImageView) view.findViewById(R.id.skillImage)).setImageBitmap(bitmap);
        else
            ((ImageView) view.findViewById(R.id.skillImage)).setImageDrawable(null);

        // The same view comes back whether it was recycled or inflated just above.
        return view;
    }

}
