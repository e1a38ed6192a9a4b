/*
 * Shows the current character's spaceship name and avatar image and lets the user change the
 * avatar. The avatar is stored on the spaceship as a string: text containing "http" is handed to
 * the activity's downloadAvatar, and anything else is loaded as a local file path with Picasso.
 * Tapping the layout first checks storage and camera permissions, then offers a menu to pick a
 * gallery image or to type a web address. Each change stores the new string, calls saveCharacters
 * and redraws the image; the X-wing drawable stands in whenever loading fails.
 */
package com.jalnotor.empire.legends.android.ship.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.activities.EmpireActivity;
import com.jalnotor.empire.legends.android.fragments.InfoFragment;
import com.jalnotor.empire.legends.android.fragments.ReflectionFragment;
import com.jalnotor.empire.legends.android.ship.models.Spaceship;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.PermissionsCompat;
import com.jalnotor.empire.legends.android.tools.Strings;
import com.jalnotor.empire.legends.android.tools.UIHelper;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ShipAvatarFragment extends ReflectionFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_ship_avatar, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The parent's onViewCreated runs first; the inherited view field is read only after it.
        super.onViewCreated(view, savedInstanceState);

        ((TextView) this.view.findViewById(R.id.shipAvatarName))
                .setTypeface(FontManager.RobotoLight);

        // The name is filled in first, then the avatar image is drawn.
        updateUI();
        drawCustomAvatar();
    }

    @Override
    public void updateUI()
    {
        if (view == null
                || DataContainer.getInstance().currentCharacter == null)
            return;

        Spaceship spaceship = getCurrentSpaceship();
        setTextInTextview(view, R.id.shipAvatarName, spaceship.name);
    }

    @Override
    public void onResume()
    {
        // Redraws on every resume, so an avatar set while the fragment was not showing appears
        // when it returns.
        drawCustomAvatar();
        super.onResume();
    }

    @Override
    public void clickOnLayout()
    {
        selectAvatar();
    }

    /**
     * Stores the given path or address on the spaceship, saves it, then redraws through
     * drawCustomAvatar, which picks the download or file branch.
     */
    public void updateAvatar(String url)
    {
        getCurrentSpaceship().avatar = url;
        DataContainer.getInstance().saveCharacters();
        drawCustomAvatar();
    }

    protected void drawCustomAvatar()
    {
        if (view == null
                || DataContainer.getInstance().currentCharacter == null)
            return;

       // With no avatar set, the image view keeps whatever it already shows.
       if (Strings.isNullOrEmpty(getCurrentSpaceship().avatar))
            return;

        String avatar = DataContainer.getInstance().currentCharacter.spaceship.avatar;
        if (avatar.contains("http"))
        {
            downloadAvatar();
        }
        else
        {
            // A local path that fails to load here falls back to the X-wing image and shows a
            // toast instead of propagating the exception.
            try
            {
                drawAvatarBitmap(avatar);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ((ImageView) view.findViewById(R.id.shipAvatar))
                        .setImageResource(R.drawable.xwing);
                UIHelper.toast(
                        getActivity(),
                        getActivity().getString(
                                R.string.the_force_is_not_strong_enough_to_use_this_image_as_avatar));
            }
        }
    }

    /**
     * Both branches use the X-wing drawable as placeholder and as error image; only the source
     * differs, an address string or a File built from the path.
     */
    public void drawAvatarBitmap(String avatar)
    {
        if (avatar.contains("http"))
        {
            Picasso.with(getActivity()).load(avatar)
                    .placeholder(R.drawable.xwing).error(R.drawable.xwing)
                    .into(((ImageView) view.findViewById(R.id.shipAvatar)));
        }
        else
        {
            Picasso.with(getActivity()).load(new File(avatar))
                    .placeholder(R.drawable.xwing).error(R.drawable.xwing)
                    .into(((ImageView) view.findViewById(R.id.shipAvatar)));
        }
    }

    public void selectAvatar()
    {
        // Both storage and camera permissions are required before the source menu opens. Otherwise
        // they are requested with request code InfoFragment.PERMISSION_STORAGE, and the menu is not
        // shown.
        if (PermissionsCompat.hasPermission((EmpireActivity) getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionsCompat.hasPermission(
                        (EmpireActivity) getActivity(),
                        Manifest.permission.CAMERA))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.avatar).setItems(
                    R.array.avatar_contextual_menu,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            selectAvatarDialogOption(which);
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else
        {
            PermissionsCompat.askForMPermissions(
                    (EmpireActivity) getActivity(), InfoFragment.PERMISSION_STORAGE,
                    R.string.permission_storage_error,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA);
        }
    }

    /**
     * Opens a gallery picker over external images. It is started from the activity with request
     * code 1, so the result goes to the activity's onActivityResult, not to this fragment. A
     * failure to start shows the same toast as a bad image.
     */
    private void launchImageIntent()
    {
        try
        {
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            getActivity().startActivityForResult(i, 1);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            UIHelper.toast(
                    getActivity(),
                    getActivity().getString(
                            R.string.the_force_is_not_strong_enough_to_use_this_image_as_avatar));
        }
    }

    /**
     * Index 0 opens the gallery picker and index 1 opens a dialog for a web address; any other
     * index does nothing.
     */
    private void selectAvatarDialogOption(int index)
    {
        if (index == 0)
        {
            launchImageIntent();
        }
        else if (index == 1)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View dialogView = getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_avatar, null);

            String currentAvatar = getCurrentSpaceship().avatar;

            // The address field is prefilled only when the current avatar is an address; a local
            // file path is not shown there.
            if (!Strings.isNullOrEmpty(currentAvatar)
                    && currentAvatar.contains("http"))
            {
                ((EditText) dialogView.findViewById(R.id.avatarHttpEdit))
                        .setText(currentAvatar);
            }

            builder.setView(dialogView).setPositiveButton(R.string.validate,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            String httpPath = ((EditText) dialogView
                                    .findViewById(R.id.avatarHttpEdit))
                                    .getText().toString();

                            // Validating an empty address reopens the source menu instead of
                            // clearing the avatar.
                            if (Strings.isNullOrEmpty(httpPath))
                            {
                                selectAvatar();
                            }
                            else
                            {
                                getCurrentSpaceship().avatar = httpPath;
                                DataContainer.getInstance().saveCharacters();
                                downloadAvatar();
                            }
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The activity draws into the shipAvatar view, with the X-wing drawable as the default image.
     */
    protected void downloadAvatar()
    {
        ((EmpireActivity) getActivity()).downloadAvatar(view,
                getCurrentSpaceship().avatar, R.id.shipAvatar,
                R.drawable.xwing, true);
    }

    @Override
    protected void validateData()
    {
    }

    /**
     * Setting resource 0 clears the image from the avatar view.
     */
    public void releaseBitmap()
    {
        ((ImageView) view.findViewById(R.id.shipAvatar)).getDrawable();
        ((ImageView) view.findViewById(R.id.shipAvatar)).setImageResource(0);
    }
}
