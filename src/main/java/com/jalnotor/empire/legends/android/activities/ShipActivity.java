/*
 * Shows the current character's spaceship screen. onCreate recovers the current character from a
 * saved list index when the DataContainer singleton has lost it, finishes when there is still
 * none, creates a spaceship on the first visit and unlocks an achievement. Avatar work is
 * delegated to ShipAvatarFragment: a picked image comes back through onActivityResult, a
 * storage-permission grant resumes selection, and the bitmap is released on pause and on low
 * memory. Scrolling the ship sheet fades the action bar background in through onScrollChanged.
 * onSaveInstanceState writes the character index that restoreSavedState reads back.
 */
package com.jalnotor.empire.legends.android.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ScrollView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.fragments.InfoFragment;
import com.jalnotor.empire.legends.android.ship.fragments.ShipAvatarFragment;
import com.jalnotor.empire.legends.android.ship.models.Spaceship;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.UIHelper;
import com.jalnotor.empire.legends.android.views.ListenableScrollView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_ship)
public class ShipActivity
    extends EmpireActivity
    implements ListenableScrollView.OnScrollChangedListener
{

    /**
     * Assigned in bindData; it is null before the views are bound.
     */
    ListenableScrollView shipScrollview;
    /**
     * Shared by bindData, which creates it fully transparent, and onScrollChanged, which sets its
     * alpha from 0 to 255.
     */
    private Drawable mActionBarBackgroundDrawable;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Geting current character
        restoreSavedState(savedInstanceState);
        // restoreSavedState leaves the character null when there is no bundle, no saved index or a
        // failed lookup; the activity then closes itself.
        if (DataContainer.getInstance().currentCharacter == null) {
            finish();
            return;
        }

        // Create spaceship when accessing first time this activity
        if (DataContainer.getInstance().currentCharacter.spaceship == null) {
            // For a character named Vega, the ship is named "Vega " followed by the
            // spaceship_title string.
            String shipName = DataContainer.getInstance().currentCharacter.name + " " + getString(R.string.spaceship_title);
            DataContainer.getInstance().currentCharacter.spaceship = new Spaceship(shipName);
        }

        // Unlock achievement
        DataContainer.getInstance().unlockAchievement(24);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The avatar bitmap is freed every time the activity leaves the foreground.
        ShipAvatarFragment fragment = getAvatarFragment();
        fragment.releaseBitmap();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ShipAvatarFragment fragment = getAvatarFragment();
        fragment.releaseBitmap();

        // On low memory, the bitmap is freed and then the whole screen is closed.
        finish();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // indexOf yields -1 when the current character is not in the list; on restore, get(-1)
        // then throws, and the catch in restoreSavedState leaves the character null.
        outState.putInt("characterIndex", DataContainer.getInstance().listCharacters.indexOf(DataContainer.getInstance().currentCharacter));
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate; restoreSavedState acts only if the character is still missing.
        restoreSavedState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code InfoFragment.PERMISSION_STORAGE resumes avatar selection, and only when
        // the first permission was granted. A denial or an empty result does nothing.
        if (requestCode == InfoFragment.PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted: resume the avatar selection
                ShipAvatarFragment fragment = getAvatarFragment();
                if (fragment != null) {
                    fragment.selectAvatar();
                }
            }
        }
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        // The guard ensures a character that is already selected is never replaced by the saved
        // index.
        if (savedInstanceState != null && DataContainer.getInstance().currentCharacter == null) {
            if (savedInstanceState.containsKey("characterIndex")) {
                try {
                    // Character is retrieved based on index
                    int characterIndex = savedInstanceState.getInt("characterIndex");
                    // initPrefs runs before the saved index is used to look up listCharacters.
                    DataContainer.getInstance().initPrefs(this);
                    DataContainer.getInstance().currentCharacter = DataContainer.getInstance().listCharacters.get(characterIndex);
                }
                catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs a current character with a spaceship; the name is copied into the window title, the
     * action bar and the avatar fragment.
     */
    public void onSpaceshipNameChanged() {
        setTitle(DataContainer.getInstance().currentCharacter.spaceship.name);
        getSupportActionBar().setTitle(DataContainer.getInstance().currentCharacter.spaceship.name);

        getAvatarFragment().updateUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any successful result that has data is treated as a
        // picked image.
        if (resultCode == RESULT_OK && data != null) {
            Cursor cursor = null;
            try {
                final Uri filePath = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME };
                cursor = getContentResolver().query(filePath, filePathColumn, null, null, null);
                cursor.moveToFirst();

                // A non-null file path from the DATA column is handed to the fragment directly.
                String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                if (picturePath != null) {
                    getAvatarFragment().updateAvatar(picturePath);
                }
                else if (cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME) != -1){
                    this.loadBitmapFromStream(filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.toast(this, getString(R.string.the_force_is_not_strong_enough_to_use_this_image_as_avatar));
            } finally {
                // The cursor is closed on every path once the query has returned it.
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Loads the avatar image from the given URI
     *
     * @param data image URI
     */
    protected void loadBitmapFromStream(final Uri data) {
        try {
            // The fragment receives the URI as a string rather than as a file path.
            getAvatarFragment().drawAvatarBitmap(data.toString());
        } catch (final Exception e) {
            // super.toast calls the EmpireActivity version directly, so the UI-thread override in
            // ShipActivity_ does not apply here.
            super.toast(getString(R.string.the_force_is_not_strong_enough_to_use_this_image_as_avatar));
            e.printStackTrace();
        }
    }

    private ShipAvatarFragment getAvatarFragment() {
        // Looked up by id in the support fragment manager; the result is null if the layout has no
        // fragment with that id.
        return (ShipAvatarFragment) getSupportFragmentManager().findFragmentById(R.id.shipAvatarFragment);
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        // The scroll offset is clamped to the 0 to 255 alpha range: t=400 gives an opaque bar
        // (255), t=-10 gives a transparent one (0), and t=120 gives alpha 120.
        if (t > 255) {
            t = 255;
        } else if (t < 0) {
            t = 0;
        }

        mActionBarBackgroundDrawable.setAlpha(t);
    }

    @AfterViews
    public void bindData() {
        // The action bar's background fades in as the ship sheet scrolls down.
        shipScrollview = (ListenableScrollView) findViewById(R.id.shipScrollview);
        // Starts at alpha 0 so the bar is invisible while the sheet sits at its top.
        mActionBarBackgroundDrawable = new ColorDrawable(getResources().getColor(R.color.ship_bar));
        mActionBarBackgroundDrawable.setAlpha(0);
        getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
        // The listener is attached only after the drawable exists, so onScrollChanged always has a
        // drawable to set.
        shipScrollview.setOnScrollChangedListener(this);
    }

    public void emptyActionClick(final View view) {

    }
}
