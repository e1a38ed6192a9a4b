/*
 * Loads the current character's weapons into the parent weapon screen, when a character exists,
 * before the parent's own onViewCreated setup runs.
 */
package com.jalnotor.empire.legends.android.fragments;

import android.os.Bundle;
import android.view.View;

import com.jalnotor.empire.legends.android.tools.DataContainer;

public class WeaponsFragment extends GenericWeaponFragment
{
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        if (DataContainer.getInstance().currentCharacter != null)
            inflateWeapons(DataContainer.getInstance().currentCharacter.weapons,
                    false);

        super.onViewCreated(view, savedInstanceState);
    }
}
