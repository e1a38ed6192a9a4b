/*
 * Base for fragments that edit a chosen set of the current character's spaceship fields through
 * reflection. A subclass names the public fields with `initProperties`. `createLayout` then builds
 * one labelled edit row per named field, in that order, plus a button that calls the subclass's
 * `validateData`. `updateProperties` writes the edited text back into those fields, converting int
 * fields with `Converter.ctI`, then closes and empties the editor and saves. Taps on the root view
 * go to the subclass through `clickOnLayout`.
 */
package com.jalnotor.empire.legends.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.ship.models.Spaceship;
import com.jalnotor.empire.legends.android.tools.Converter;
import com.jalnotor.empire.legends.android.tools.DataContainer;
import com.jalnotor.empire.legends.android.tools.Strings;
import com.jalnotor.empire.legends.android.views.EditTextWithLabel;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReflectionFragment extends Fragment {

    /**
     * Ceiling for the red and green channels used by `changeStateColor`.
     */
    private static final int RGBMAX = 180;

    protected View view;

    /**
     * Field names to edit, in display order; `createLayout` and `updateProperties` both need it
     * set by `initProperties` first.
     */
    protected List<String> properties;
    protected LinearLayout editorLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        editorLayout = (LinearLayout) view.findViewById(R.id.editorLayout);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnLayout();
            }
        });
    }

    public void initProperties(String... properties) {
        // `Arrays.asList` gives a fixed-size list backed by the argument array.
        this.properties = Arrays.asList(properties);
    }

    public void createLayout() {
        // A visible editor means the rows are already built, so returning here stops a second set
        // of rows being added.
        if (editorLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        Map<String, EditTextWithLabel> map = new HashMap<String, EditTextWithLabel>();

        // `getFields` returns only public fields, inherited ones included, in no guaranteed order.
        Field[] fieldsArray = DataContainer.getInstance().currentCharacter.spaceship.getClass().getFields();
        Field field;
        boolean first = true;
        for (int j = 0; j < fieldsArray.length; j++) {
            field = fieldsArray[j];
            try {
                if (properties.contains(field.getName())) {
                    // The label is the string resource named "properties." plus the field name. If
                    // it is missing, `getIdentifier` returns 0 and `getString` throws; the catch
                    // swallows this and that field gets no row.
                    String description = getString(getResources().getIdentifier("properties." + field.getName(), "string", getActivity().getPackageName()));
                    Object object = field.get(DataContainer.getInstance().currentCharacter.spaceship);
                    String value = object != null ? object.toString() : "";
                    map.put(field.getName(), new EditTextWithLabel(getActivity(), description, value, field.getName(), field.getType() == int.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Rows are added in the order of `properties` rather than reflection order, and only the
        // first row added is flagged as first.
        for (String property : properties) {
            if (map.containsKey(property)) {
                try {
                    map.get(property).addToView(editorLayout, first);
                    first = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Button validateButton = new Button(getActivity());
        validateButton.setBackgroundResource(R.drawable.bg_button);
        validateButton.setTextColor(Color.WHITE);
        validateButton.setText(getString(R.string.validate));
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateData();
            }
        });
        // After `addView` the button has `LinearLayout` params, so the cast works; the top margin
        // of 16 is in pixels.
        editorLayout.addView(validateButton);
        ((LinearLayout.LayoutParams)validateButton.getLayoutParams()).setMargins(0, 16, 0, 0);

        // Visibility doubles as the "editor open" flag checked at the top of this method.
        editorLayout.setVisibility(View.VISIBLE);
    }

    public void updateProperties() {
        Map<String, Field> map = new HashMap<String, Field>();

        Field[] fieldsArray = DataContainer.getInstance().currentCharacter.spaceship.getClass().getFields();
        Field field = null;

        for (int j = 0; j < fieldsArray.length; j++) {
            field = fieldsArray[j];
            if (properties.contains(field.getName()))
                map.put(field.getName(), field);
        }

        for (int k = 0; k < editorLayout.getChildCount(); k++) {
            try {
                // Only children whose tag equals a listed name are read, and those are cast to
                // `EditText`; the validate button carries no tag and is skipped.
                if (properties.contains(editorLayout.getChildAt(k).getTag())) {
                    String value = ((EditText)editorLayout.getChildAt(k)).getText().toString();
                    String tag = properties.get(properties.indexOf(editorLayout.getChildAt(k).getTag().toString()));

                    if (map.containsKey(tag)) {
                        if (map.get(tag).getType() == int.class) {
                            // Int fields receive the text converted by `Converter.ctI`; all other
                            // fields receive the raw string.
                            map.get(tag).set(DataContainer.getInstance().currentCharacter.spaceship, Converter.ctI(value));
                        } else {
                            map.get(tag).set(DataContainer.getInstance().currentCharacter.spaceship, value);
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Hiding and emptying the editor lets the next `createLayout` rebuild it from the freshly
        // stored values.
        editorLayout.setVisibility(View.GONE);
        editorLayout.removeAllViews();

        DataContainer.getInstance().saveCharacters();
    }

    public void setTextInTextview(View view, int id, String value) {
        // An empty value leaves the view's existing text in place.
        if (!Strings.isNullOrEmpty(value)) {
            ((TextView)view.findViewById(id)).setText(value);
        }
    }

    public void setTextInTextview(View view, int id, int nb) {
        ((TextView)view.findViewById(id)).setText(Integer.toString(nb));
    }

    public Spaceship getCurrentSpaceship() {
        // Null when no character is selected.
        return  DataContainer.getInstance().currentCharacter != null ? DataContainer.getInstance().currentCharacter.spaceship : null;
    }

    protected void changeStateColor(int currentState, int maxState, int viewId) {
        // Example: current 5 of max 10 gives 50 percent, red 90 and green 90. Full state gives red
        // 180 and green 0, and a max of 0 or less counts as 100 percent.
        final int percent = maxState > 0 ? currentState * 100 / maxState : 100;
        final int redColor = percent * RGBMAX / 100;
        final int greenColor = RGBMAX - redColor;

        TextView view = ((TextView) this.view.findViewById(viewId));
        view.setTextColor(Color.rgb(redColor, greenColor, 0));
    }

    /**
     * Called by the generated validate button.
     */
    protected abstract void validateData();
    public abstract void updateUI();
    public abstract void clickOnLayout();
}
