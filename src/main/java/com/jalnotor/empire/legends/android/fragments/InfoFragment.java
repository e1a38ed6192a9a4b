/*
 * Shows and edits the current character's name, species, career, specialization and avatar,
 * reading and writing `DataContainer.getInstance().currentCharacter` and calling
 * `saveCharacters()` after each change. `onViewCreated` keeps the root view, sends taps on the
 * root to the edit dialog and taps on the avatar to the avatar menu, then fills the screen with
 * `updateUI`. The dialog's validate button hands the dialog view to `validInfo`, which writes the
 * fields back, saves, checks achievements and refreshes the screen. An avatar comes from a typed
 * URL, the gallery or the camera; a camera picture is rounded, redrawn into a square bitmap and
 * saved, and the stored path or URL is then displayed through Picasso.
 */
package com.jalnotor.empire.legends.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.activities.EmpireActivity;
import com.jalnotor.empire.legends.android.tools.BitmapHelper;
import com.jalnotor.empire.legends.android.tools.CropSquareTransformation;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.PermissionsCompat;
import com.jalnotor.empire.legends.android.tools.Strings;
import com.jalnotor.empire.legends.android.tools.UIHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InfoFragment extends Fragment implements ICharacterFragment {

    /**
     * Root view kept from `onViewCreated`; it is null before then, and `updateUI` returns early
     * while it is null.
     */
    private View view;
    /**
     * Target file handed to the camera; set by `launchCameraIntent` and read back in
     * `onActivityResult` when the capture succeeds.
     */
    private Uri fileUri;

    /**
     * Request code passed to `askForMPermissions` when storage or camera permission is missing.
     */
    public static final int PERMISSION_STORAGE = 101;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_character_info, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        TextView textView = ((TextView) view.findViewById(R.id.characterInfoName));
        textView.setTypeface(FontManager.Starjedi);

        // A tap anywhere on the root view opens the edit dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editInfo();
            }
        });

        this.view.findViewById(R.id.InfoAvatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAvatar();
            }
        });

        updateUI();
    }

    @Override
    public void editInfo() {
        // With no current character there is nothing to edit, so no dialog is shown.
        if (DataContainer.getInstance().currentCharacter == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_character_info, null);
        TextView title = ((TextView)dialogView.findViewById(R.id.dialogTitle));
        title.setTypeface(FontManager.Starjedi);

        // The adapters only offer suggestions from the careers and species arrays; the fields
        // still accept any text.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.careers));
        ((AutoCompleteTextView)dialogView.findViewById(R.id.characterInfoCareerEdit)).setAdapter(adapter);
        adapter =  new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.species));
        ((AutoCompleteTextView)dialogView.findViewById(R.id.characterInfoSpeciesEdit)).setAdapter(adapter);

        // Only non-empty stored values are copied into the dialog, so empty ones leave the field
        // blank.
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.name)) {
            ((EditText) dialogView.findViewById(R.id.characterInfoNameEdit)).setText(DataContainer.getInstance().currentCharacter.name);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.species)){
            ((EditText) dialogView.findViewById(R.id.characterInfoSpeciesEdit)).setText(DataContainer.getInstance().currentCharacter.species);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.career)){
            ((EditText) dialogView.findViewById(R.id.characterInfoCareerEdit)).setText(DataContainer.getInstance().currentCharacter.career);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.specializationTrees)){
            ((EditText) dialogView.findViewById(R.id.characterInfoSpecializationEdit)).setText(DataContainer.getInstance().currentCharacter.specializationTrees);
        }
        // There is only a validate button, so dismissing the dialog any other way discards what
        // was typed.
        builder.setView(dialogView)
                .setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        validInfo(dialogView);
                    }
                });

        builder.create().show();
    }

    @Override
    public void validInfo(View view) {
        // A name is required; the other fields may be empty.
        String name =  getEditText(view, R.id.characterInfoNameEdit);

        if (Strings.isNullOrEmpty(name)) {
            UIHelper.toast(getActivity(), "The Force will be stronger with your character if he has at least a name.");
            // Reopening builds a fresh dialog from the stored character, so species, career and
            // specialization typed in this dialog are lost.
            editInfo();
            return;
        }

        String species = getEditText(view, R.id.characterInfoSpeciesEdit);
        String career = getEditText(view, R.id.characterInfoCareerEdit);
        String specialization = getEditText(view, R.id.characterInfoSpecializationEdit);
        String none = getString(R.string.none);

        // Species and career pass through `convertStringToNone` with the localized none string,
        // while specialization passes through it with an empty string.
        species = DataContainer.convertStringToNone(species, none);
        career = DataContainer.convertStringToNone(career, none);
        specialization = DataContainer.convertStringToNone(specialization, "");

        DataContainer.getInstance().currentCharacter.name = name;
        DataContainer.getInstance().currentCharacter.species = species;
        DataContainer.getInstance().currentCharacter.career = career;
        DataContainer.getInstance().currentCharacter.specializationTrees = specialization;

        // Saving happens before the achievement check and the refresh, so the stored data already
        // holds the new values.
        DataContainer.getInstance().saveCharacters();

        // Must run after `specializationTrees` is assigned, because `checkAchievements` reads the
        // value just stored.
        checkAchievements();

        updateUI();
    }

    @Override
    public void updateUI() {
        // Guards calls that arrive before `onViewCreated` has stored the root view.
        if (view == null) {
            return;
        }

        if (DataContainer.getInstance().currentCharacter == null) {
            return;
        }

        // The header shows the name in lower case, while the activity title and the action bar get
        // it unchanged.
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.name)) {
            ((TextView)  view.findViewById(R.id.characterInfoName)).setText(DataContainer.getInstance().currentCharacter.name.toLowerCase());
            String name = DataContainer.getInstance().currentCharacter.name;

            getActivity().setTitle(name);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(name);
        }

        // An empty species or career leaves whatever text the view already shows.
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.species)) {
            ((TextView) view.findViewById(R.id.characterInfoSpecies)).setText(DataContainer.getInstance().currentCharacter.species);
        }
        if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.career)) {
            ((TextView) view.findViewById(R.id.characterInfoCareer)).setText(DataContainer.getInstance().currentCharacter.career);
        }
        ((TextView) view.findViewById(R.id.characterInfoSpecialization)).setText(DataContainer.getInstance().currentCharacter.specializationTrees);

        // With no avatar, the `tap_image` drawable is shown; otherwise the stored path or URL is
        // loaded.
        if (Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.avatar)) {
            ImageView avatarImage = ((ImageView) view.findViewById(R.id.InfoAvatar));
            avatarImage.setImageResource(R.drawable.tap_image);
        } else {
            drawCustomAvatar();
        }
    }

    /**
     * Any avatar string containing "http" anywhere is loaded as a URL, and every other string is
     * loaded as a local file. Both are resized to a square of `AVATAR_DIMENSION`, center-cropped
     * and passed through `CropSquareTransformation`, and the launcher icon serves as placeholder
     * and error image. Callers must make sure `avatar` is non-null.
     */
    protected void drawCustomAvatar() {
        final String avatarPath = DataContainer.getInstance().currentCharacter.avatar;
        if (avatarPath.contains("http")) {
            Picasso.with(getActivity())
                    .load(avatarPath)
                    .resize(DataContainer.AVATAR_DIMENSION, DataContainer.AVATAR_DIMENSION)
                    .centerCrop()
                    .placeholder(R.drawable.ic_launcher)
                    .transform(new CropSquareTransformation())
                    .error(R.drawable.ic_launcher)
                    .into((ImageView) view.findViewById(R.id.InfoAvatar));
        } else {
            Picasso.with(getActivity())
                    .load(new File(avatarPath))
                    .resize(DataContainer.AVATAR_DIMENSION, DataContainer.AVATAR_DIMENSION)
                    .centerCrop()
                    .placeholder(R.drawable.ic_launcher)
                    .transform(new CropSquareTransformation())
                    .error(R.drawable.ic_launcher)
                    .into((ImageView) view.findViewById(R.id.InfoAvatar));
        }
    }

    /**
     * Write-storage and camera permission are both required even for the gallery or URL options.
     * If either is missing, both are requested and the method returns, so the user must tap again
     * after granting them.
     */
    public void selectAvatar() {
        if (!PermissionsCompat.hasPermission((EmpireActivity)getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !PermissionsCompat.hasPermission((EmpireActivity)getActivity(), Manifest.permission.CAMERA)) {
            PermissionsCompat.askForMPermissions((EmpireActivity)getActivity(), PERMISSION_STORAGE, R.string.permission_storage_error, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.avatar)
                .setItems(R.array.avatar_contextual_menu, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int index) {
                selectAvatarDialogOption(index);
            }
        });

        builder.create().show();
    }

    private void launchImageIntent() {
        try {
            final Intent intent= new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // This is started through the activity with request code 1, so its result goes to the
            // activity's `onActivityResult`, not to this fragment's.
            getActivity().startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.toast(getActivity(), getActivity().getString(R.string.the_force_is_not_strong_enough_to_use_this_image_as_avatar));
        }
    }

    /**
     * Decodes the file, rounds it to `AVATAR_DIMENSION` through `BitmapHelper`, then stores it
     * through `createAvatarDrawable`. Any exception from decoding, rounding or saving is caught
     * and shown as a toast. The stored avatar is assigned only after the save succeeds, so on
     * failure it stays as it was.
     */
    public void updateAvatar(final String path) {
        try {
            createAvatarDrawable(BitmapHelper.createRoundedImage(BitmapFactory.decodeFile(path), DataContainer.AVATAR_DIMENSION));
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.toast(getActivity(), getActivity().getString(R.string.the_force_is_not_strong_enough_to_use_this_image_as_avatar));

        }
    }

    /**
     * Same flow as the path overload, decoding from a stream; the stream is not closed here.
     */
    public void updateAvatar(final InputStream stream) {
        try {
            createAvatarDrawable(BitmapHelper.createRoundedImage(BitmapFactory.decodeStream(stream), DataContainer.AVATAR_DIMENSION));
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.toast(getActivity(), getActivity().getString(R.string.the_force_is_not_strong_enough_to_use_this_image_as_avatar));

        }
    }

    /**
     * Paints the drawable into a new ARGB_8888 bitmap of `AVATAR_DIMENSION` by `AVATAR_DIMENSION`,
     * stretching it to fill; the alpha channel keeps the area outside a rounded image transparent.
     * `saveBitmap` returns the path that becomes the character's avatar. The character is saved
     * and the avatar redrawn from that file, and exceptions propagate to `updateAvatar`.
     */
    public void createAvatarDrawable(final Drawable drawable) throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(DataContainer.AVATAR_DIMENSION, DataContainer.AVATAR_DIMENSION, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        final String avatarPath = BitmapHelper.saveBitmap(getActivity(), bitmap);
        DataContainer.getInstance().currentCharacter.avatar = avatarPath;
        DataContainer.getInstance().saveCharacters();

        drawCustomAvatar();
    }

    /**
     * Specialization matching is case-insensitive and by substring, while the species test is an
     * exact, case-sensitive match on "Droid". The XP achievements are nested inside the force/jedi
     * test, so 5000 XP alone unlocks nothing. Example: specialization "Force Sensitive Exile" with
     * 1200 XP unlocks 0 and 1 but not 2. Achievements only ever unlock here; none are revoked.
     */
    private void checkAchievements() {
        final String specialization = DataContainer.getInstance().currentCharacter.specializationTrees.toLowerCase();
        if (specialization.contains("force") || specialization.contains("jedi")) {
            DataContainer.getInstance().unlockAchievement(0);

            if (DataContainer.getInstance().currentCharacter.totalXP >= 1000) {
                DataContainer.getInstance().unlockAchievement(1);

                if (DataContainer.getInstance().currentCharacter.totalXP >= 5000) {
                    DataContainer.getInstance().unlockAchievement(2);
                }
            }
        }
        if (specialization.contains("sith")) {
            DataContainer.getInstance().unlockAchievement(3);
        }
        if (DataContainer.getInstance().currentCharacter.species.equals("Droid") && specialization.contains("assassin")) {
            DataContainer.getInstance().unlockAchievement(12);
        }
    }


    @Override
    public String getEditText(final View parent, final int id) {
        // Casts the view with the given id to `EditText`, so the id must name an `EditText` inside
        // `parent`.
        return ((EditText)parent.findViewById(id)).getText().toString();
    }

    private void selectAvatarDialogOption(final int index) {
        if (index == 0) { // select an image from gallery
            launchImageIntent();
        } else if (index == 1) { // select from http
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_avatar, null);


            // The current avatar is prefilled only when it looks like a URL; local file paths are
            // not shown.
            if (!Strings.isNullOrEmpty(DataContainer.getInstance().currentCharacter.avatar) && DataContainer.getInstance().currentCharacter.avatar.contains("http")) {
                ((EditText)dialogView.findViewById(R.id.avatarHttpEdit)).setText(DataContainer.getInstance().currentCharacter.avatar);
            }
            builder.setView(dialogView).setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    final String avatarUrl = ((EditText)dialogView.findViewById(R.id.avatarHttpEdit)).getText().toString();
                    // An empty URL leaves the avatar unchanged and goes back to the avatar menu,
                    // checking permissions again.
                    if (Strings.isNullOrEmpty(avatarUrl)) {
                        selectAvatar();
                    } else {
                        // The URL is stored as typed; if it cannot be loaded, Picasso shows the
                        // launcher icon.
                        DataContainer.getInstance().currentCharacter.avatar = avatarUrl;
                        DataContainer.getInstance().saveCharacters();

                        drawCustomAvatar();
                    }
                }
            });

            builder.create().show();
        } else { // select with camera
            launchCameraIntent();
        }
    }

    private void launchCameraIntent() {
        try {
            // Media type 1 is the only value `getOutputMediaFile` turns into a file; any other
            // value yields null.
            fileUri = getOutputMediaFileUri(1);
            if (fileUri == null) {
                UIHelper.toast(getActivity(), getActivity().getString(R.string.error_camera_init));
            } else {
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // `EXTRA_OUTPUT` asks the camera to write the full picture to this URI. The
                // fragment's own `startActivityForResult` sends the result back to this fragment.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                startActivityForResult(intent, DataContainer.CAMERA_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.toast(getActivity(), getActivity().getString(R.string.error_camera_init));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote the picture into the file given as its output.
        if (requestCode == DataContainer.CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The picture is read from the file chosen before the capture, not from the returned
            // intent.
            updateAvatar(fileUri.getPath());
        }
    }

    private static Uri getOutputMediaFileUri(int mediaType) {
        final File outputMediaFile = getOutputMediaFile(mediaType);
        return (outputMediaFile != null) ? Uri.fromFile(outputMediaFile) : null;
    }

    /**
     * Create a File for saving an image
     */
    private static File getOutputMediaFile(int type){
        // Any failure returns null, which `launchCameraIntent` reports as a camera initialisation
        // error.
        try {
            // Uses an "EmpireLegends" folder under the public Pictures directory, creating it if
            // absent; null is returned when it cannot be created.
            final File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EmpireLegends");
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                return null;
            }

            // Create a media file name
            final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // File names have the form "avatar_" + yyyyMMdd_HHmmss + ".jpg", so two captures in
            // the same second get the same name.
            if (type == 1) {
                return new File(mediaStorageDir.getPath() + File.separator + "avatar_" +  timeStamp + ".jpg");
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
