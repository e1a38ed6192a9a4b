/*
 * Shows CharacterPlayer entries as rows with a name, a title and an avatar image, with row views
 * created once and cached in a ViewHolder tag. The title comes from the shared DataContainer
 * achievements list, indexed by the character's selectedAchievement. Avatars load asynchronously
 * through Picasso: from a URL when the string contains "http", otherwise from a local file,
 * resized to an AVATAR_DIMENSION square and cropped. An empty avatar or a thrown exception goes
 * through displayDefaultAvatar, which cancels any pending load before showing the launcher icon.
 */
package com.jalnotor.empire.legends.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.models.CharacterPlayer;
import com.jalnotor.empire.legends.android.tools.CropSquareTransformation;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.Strings;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class CharacterAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<CharacterPlayer> listCharacters;

    public CharacterAdapter(Context context, List<CharacterPlayer> listCharacters) {
        inflater = LayoutInflater.from(context);
        this.listCharacters = listCharacters;
    }

    @Override
    public int getCount() {
        return listCharacters.size();
    }

    @Override
    public CharacterPlayer getItem(int position) {
        return listCharacters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.listview_character, null);

            holder = new ViewHolder();

            holder.characterInfoName = (TextView) view.findViewById(R.id.characterInfoName);
            holder.characterInfoTitle = (TextView) view.findViewById(R.id.characterInfoTitle);
            holder.characterAvatar = (ImageView) view.findViewById(R.id.characterAvatar);

            holder.characterInfoName.setTypeface(FontManager.Starjedi);
            holder.characterInfoTitle.setTypeface(FontManager.RobotoLight);
            // Resource id 0 clears the image, so a new row shows nothing until the avatar step
            // below sets it.
            holder.characterAvatar.setImageResource(0);
            
            view.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (ViewHolder) view.getTag();
        }

        // A null name clears the name. A non-null name is shown in lowercase.
        if (getItem(position).name != null)
            holder.characterInfoName.setText(getItem(position).name.toLowerCase());
        else
            holder.characterInfoName.setText("");

        // selectedAchievement is used as a list index here, and a negative value blanks the title.
        // An index at or past the size of the list makes get throw.
        if (getItem(position).selectedAchievement >= 0)
            holder.characterInfoTitle.setText(DataContainer.getInstance().listAchievements.get(getItem(position).selectedAchievement).name.toUpperCase());
        else
            holder.characterInfoTitle.setText("");

        if (Strings.isNullOrEmpty(getItem(position).avatar)) {
            displayDefaultAvatar(holder.characterAvatar);
        } else {
            try {
                String avatar = getItem(position).avatar;

                if (!Strings.isNullOrEmpty(avatar)) {
                    // Any avatar string containing "http" is treated as a remote URL, and
                    // everything else as a file path; for example "/sdcard/a.png" takes the File
                    // branch.
                    if (avatar.contains("http")) {
                        // The launcher icon serves as both the placeholder while loading and the
                        // image shown if the load fails. into() also replaces any earlier request
                        // bound to this recycled ImageView.
                        Picasso.with(inflater.getContext())
                                .load(avatar)
                                .resize(DataContainer.AVATAR_DIMENSION, DataContainer.AVATAR_DIMENSION)
                                .centerCrop()
                                .placeholder(R.drawable.ic_launcher)
                                .transform(new CropSquareTransformation())
                                .error(R.drawable.ic_launcher)
                                .into(holder.characterAvatar);
                    } else {
                        Picasso.with(inflater.getContext())
                                .load(new File(avatar))
                                .resize(DataContainer.AVATAR_DIMENSION, DataContainer.AVATAR_DIMENSION)
                                .centerCrop()
                                .placeholder(R.drawable.ic_launcher)
                                .transform(new CropSquareTransformation())
                                .error(R.drawable.ic_launcher)
                                .into(holder.characterAvatar);
                    }
                } else {
                    displayDefaultAvatar(holder.characterAvatar);
                }
            } catch (Exception e) {
                // Errors while building the request are logged, and the row falls back to the
                // default icon instead of being left with a stale image.
                e.printStackTrace();
                displayDefaultAvatar(holder.characterAvatar);
            }
        }

        return view;
    }

    protected void displayDefaultAvatar(ImageView avatar) {
        // A load still pending for the recycled row would replace the icon.
        Picasso.with(inflater.getContext()).cancelRequest(avatar);
        avatar.setImageResource(R.drawable.ic_launcher);
    }

    static class ViewHolder {
        private TextView characterInfoName;
        private TextView characterInfoTitle;
        private ImageView characterAvatar;
    }

}
