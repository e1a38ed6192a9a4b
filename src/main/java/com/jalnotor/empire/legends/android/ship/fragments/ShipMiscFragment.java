/*
 * Shows the current spaceship's free-text details such as cargo hold, crew, passengers,
 * consumables, hyperdrive and sensor range. Setup follows the other ship fragments: store the root
 * view, set the title font, register property names with the base class, then draw. validateData
 * runs the base class's updateProperties before redrawing.
 */
package com.jalnotor.empire.legends.android.ship.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.fragments.ReflectionFragment;
import com.jalnotor.empire.legends.android.ship.models.Spaceship;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;

public class ShipMiscFragment extends ReflectionFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ship_misc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;
        ((TextView) view.findViewById(R.id.shipMiscTitle)).setTypeface(FontManager.Starjedi);

        // The names match the Spaceship String fields drawn below; sensorRange is shown in the
        // shipSensor label.
        super.initProperties(
                "cargoHold",
                "crew",
                "passengers",
                "consumables",
                "hyperdrive",
                "sensorRange"
        );

        updateUI();
    }

    @Override
    public void updateUI(){
        // Nothing is drawn until the view is stored and a character is loaded.
        if (view == null || DataContainer.getInstance().currentCharacter == null)
            return;

        // These fields are Strings, so setText shows them as text; unlike the other ship
        // fragments, the labels here are set directly rather than through setTextInTextview.
        Spaceship ship = getCurrentSpaceship();

        ((TextView) view.findViewById(R.id.shipCargoHold)).setText(ship.cargoHold);
        ((TextView) view.findViewById(R.id.shipCrew)).setText(ship.crew);
        ((TextView) view.findViewById(R.id.shipPassengers)).setText(ship.passengers);
        ((TextView) view.findViewById(R.id.shipConsumables)).setText(ship.consumables);
        ((TextView) view.findViewById(R.id.shipHyperdrive)).setText(ship.hyperdrive);
        ((TextView) view.findViewById(R.id.shipSensor)).setText(ship.sensorRange);
    }

    @Override
    protected void validateData() {
        super.updateProperties();
        updateUI();
    }

    @Override
    public void clickOnLayout() {
        super.createLayout();
    }
}
