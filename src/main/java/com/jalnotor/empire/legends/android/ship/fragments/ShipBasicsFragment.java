/*
 * Shows the basic stats of the current character's spaceship in an inflated layout. onViewCreated
 * stores the root view, sets fonts, hands the base class a list of property names and then fills
 * the labels through updateUI. validateData runs the base class's updateProperties and then
 * redraws, and clickOnLayout defers to the base class's createLayout. The ship is read fresh from
 * the DataContainer singleton on every refresh, so this fragment keeps no copy of it.
 */
package com.jalnotor.empire.legends.android.ship.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.activities.ShipActivity;
import com.jalnotor.empire.legends.android.fragments.ReflectionFragment;
import com.jalnotor.empire.legends.android.ship.models.Spaceship;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;
import com.jalnotor.empire.legends.android.tools.Strings;

public class ShipBasicsFragment extends ReflectionFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ship_basics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view field must be set before updateUI runs, because updateUI returns early while it
        // is null.
        this.view = view;
        ((TextView) view.findViewById(R.id.shipBasicsModel)).setTypeface(FontManager.Starjedi);
        ((TextView) view.findViewById(R.id.shipBasicsHP)).setTypeface(FontManager.RobotoLight);
        ((TextView) view.findViewById(R.id.shipBasicsEncumbrance)).setTypeface(FontManager.RobotoLight);
        ((TextView) view.findViewById(R.id.shipBasicsSilhouette)).setTypeface(FontManager.RobotoLight);
        ((TextView) view.findViewById(R.id.shipBasicsSpeed)).setTypeface(FontManager.RobotoLight);
        ((TextView) view.findViewById(R.id.shipBasicsHandling)).setTypeface(FontManager.RobotoLight);
        ((TextView) view.findViewById(R.id.shipBasicsArmor)).setTypeface(FontManager.RobotoLight);

        // Each name is spelled exactly as a field of Spaceship; "name" has no label in this layout
        // but is still listed.
        super.initProperties(
                "name",
                "model",
                "HP",
                "encumbrance",
                "silhouette",
                "speed",
                "handling",
                "armor"
        );

        updateUI();
    }

    @Override
    public void updateUI(){
        // Returns early before the view exists or when no character is loaded, so calls from
        // onViewCreated or validateData do nothing in those states.
        if (view == null || DataContainer.getInstance().currentCharacter == null)
            return;
        Spaceship ship = DataContainer.getInstance().currentCharacter.spaceship;

        // The model is lower-cased before display, which needs a non-null value; the Spaceship
        // constructor starts it as an empty string.
        this.setTextInTextview(view, R.id.shipBasicsModel, ship.model.toLowerCase());
        this.setTextInTextview(view, R.id.shipBasicsHP, ship.HP);
        this.setTextInTextview(view, R.id.shipBasicsEncumbrance, ship.encumbrance);
        this.setTextInTextview(view, R.id.shipBasicsSilhouette, ship.silhouette);
        this.setTextInTextview(view, R.id.shipBasicsSpeed, ship.speed);
        this.setTextInTextview(view, R.id.shipBasicsHandling, ship.handling);
        this.setTextInTextview(view, R.id.shipBasicsArmor, ship.armor);
        // The host activity is notified only when the ship has a non-empty name, and the cast
        // requires that host to be a ShipActivity.
        if (!Strings.isNullOrEmpty(ship.name))
            ((ShipActivity)getActivity()).onSpaceshipNameChanged();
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
