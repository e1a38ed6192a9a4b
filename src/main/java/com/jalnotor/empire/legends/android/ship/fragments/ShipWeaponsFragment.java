/*
 * Lists the current spaceship's weapons using the shared weapon fragment.
 */
package com.jalnotor.empire.legends.android.ship.fragments;

import android.os.Bundle;
import android.view.View;

import com.jalnotor.empire.legends.android.fragments.GenericWeaponFragment;
import com.jalnotor.empire.legends.android.tools.DataContainer;

public class ShipWeaponsFragment extends GenericWeaponFragment{

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Weapons are inflated before the base onViewCreated runs, and none are added when no
        // character is loaded.
        if (DataContainer.getInstance().currentCharacter != null)
            inflateWeapons(DataContainer.getInstance().currentCharacter.spaceship.listWeapons, true);

        super.onViewCreated(view, savedInstanceState);
    }
}
