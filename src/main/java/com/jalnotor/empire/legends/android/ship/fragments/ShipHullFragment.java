/*
 * Shows the current spaceship's four defense zones and its hull trauma and strain tracks, and lets
 * the user step the current values up or down. onViewCreated stores the root view, sets fonts,
 * wires the four arrow buttons, registers property names with the base class and draws once.
 * Button presses go through changeHull or changeStrain, which clamp the new value to the range
 * zero to total and redraw only the hull and strain labels, while updateUI redraws everything. The
 * Spaceship object is changed in place, so the new values show wherever that same object is read.
 */
package com.jalnotor.empire.legends.android.ship.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.fragments.ReflectionFragment;
import com.jalnotor.empire.legends.android.ship.models.Spaceship;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.FontManager;

public class ShipHullFragment extends ReflectionFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ship_hull, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned before initEvents, since initEvents and the click handlers look up buttons and
        // labels through this field.
        this.view = view;
        ((TextView) view.findViewById(R.id.hullTitle)).setTypeface(FontManager.Starjedi);
        ((TextView) view.findViewById(R.id.shipDefenseFore)).setTypeface(FontManager.RobotoLight);
        ((TextView) view.findViewById(R.id.shipDefensePort)).setTypeface(FontManager.RobotoLight);
        ((TextView) view.findViewById(R.id.shipDefenseStarboard)).setTypeface(FontManager.RobotoLight);
        ((TextView) view.findViewById(R.id.shipDefenseAft)).setTypeface(FontManager.RobotoLight);

        ((TextView) view.findViewById(R.id.shipHullLabel)).setTypeface(FontManager.RobotoLight);
        ((TextView) view.findViewById(R.id.shipStrainLabel)).setTypeface(FontManager.RobotoLight);

        initEvents();
        super.initProperties(
                "defenseFore",
                "defenseAft",
                "defenseStarboard",
                "defensePort",
                "totalHT",
                "totalStrain"
        );

        updateUI();
    }

    @Override
    public void updateUI(){
        // Returns early without a view or a loaded character; updateHullUI has no such check and
        // is reached only from here or from a click handler.
        if (view == null || DataContainer.getInstance().currentCharacter == null)
            return;
        Spaceship ship = getCurrentSpaceship();

        this.setTextInTextview(view, R.id.shipDefenseFore, ship.defenseFore);
        this.setTextInTextview(view, R.id.shipDefensePort, ship.defensePort);
        this.setTextInTextview(view, R.id.shipDefenseStarboard, ship.defenseStarboard);
        this.setTextInTextview(view, R.id.shipDefenseAft, ship.defenseAft);

        // The current/total labels are drawn by a separate method so the clamp methods can refresh
        // them without redrawing the defense fields.
        updateHullUI();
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

    /**
     * Writes each track as current/total, for example 3/10, and passes the same pair with the
     * label id to the inherited changeStateColor.
     */
    private void updateHullUI(){
        Spaceship ship = getCurrentSpaceship();

        ((TextView)view.findViewById(R.id.shipHullLabel)).setText(ship.currentHT + "/" + ship.totalHT);
        ((TextView)view.findViewById(R.id.shipStrainLabel)).setText(ship.currentStrain + "/" + ship.totalStrain);

        changeStateColor(ship.currentHT, ship.totalHT, R.id.shipHullLabel);
        changeStateColor(ship.currentStrain, ship.totalStrain, R.id.shipStrainLabel);
    }

    protected void changeHull(int value){
        Spaceship ship = getCurrentSpaceship();

        // Adds the step, then clamps to 0..totalHT: with totalHT 10, a current of 10 plus 1 gives
        // 11 and is set back to 10, and a current of 0 minus 1 gives -1 and is set to 0.
        ship.currentHT += value;
        if (ship.currentHT < 0)
            ship.currentHT = 0;
        else if (ship.currentHT > ship.totalHT)
            ship.currentHT = ship.totalHT;

        updateHullUI();
    }

    protected void changeStrain(int value){
        Spaceship ship = getCurrentSpaceship();

        // Same clamp against totalStrain, so these buttons never push strain below zero or above
        // its total.
        ship.currentStrain += value;
        if (ship.currentStrain < 0)
            ship.currentStrain = 0;
        else if (ship.currentStrain > ship.totalStrain)
            ship.currentStrain = ship.totalStrain;

        updateHullUI();
    }

    /**
     * Each button changes its value by exactly one, and the handlers need this.view to be set
     * already.
     */
    private void initEvents(){
        ((ImageView) view.findViewById(R.id.shipHullUp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHull(1);
            }
        });

        ((ImageView) view.findViewById(R.id.shipHullDown)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeHull(-1);
            }
        });

        ((ImageView) view.findViewById(R.id.shipStrainUp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStrain(1);
            }
        });

        ((ImageView) view.findViewById(R.id.shipStrainDown)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStrain(-1);
            }
        });
    }
}
