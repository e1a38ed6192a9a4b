/*
 * Builds a caption TextView and an input field for one form value, then inserts both into a layout
 * the caller supplies. The constructor picks the field type from the tag: "species" and "classe"
 * get an AutoCompleteTextView that suggests entries from a string array resource, and any other
 * tag gets a plain EditText. Use the five-argument constructor before calling addToView, because
 * the one-argument form leaves both widgets null.
 */
package com.jalnotor.empire.legends.android.views;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;

public class EditTextWithLabel extends View {

    private TextView label;
    private EditText editText;

    public EditTextWithLabel(Context context) {
        super(context);
    }

    public EditTextWithLabel(Context context, String labelText, String intitialValue, String tag, boolean numeric) {
        super(context);

        label = new TextView(context);
        // Only these two tags get suggestions. The tag is also stored on the field, so the caller
        // can tell fields apart later.
        if (tag.equals("species") || tag.equals("classe")) {
            editText = new AutoCompleteTextView(context);

            ArrayAdapter<String> adapter = null;

            if (tag.equals("species")) {
                // Get the string array
                String[] countries = context.getResources().getStringArray(R.array.species);
                adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, countries);
            } else if (tag.equals("classe")) {
                // Get the string array
                String[] countries = context.getResources().getStringArray(R.array.careers);
                adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, countries);
            }

            if (adapter != null) {
                ((AutoCompleteTextView)editText).setAdapter(adapter);
            }
        }
        else {
            editText = new EditText(context);
        }

        label.setText(labelText);
        editText.setTag(tag);
        editText.setHint(labelText);
        editText.setText(intitialValue);
        if (numeric)
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public String getCurrentValue() {
        return null;
    }

    public void addToView(ViewGroup linearLayout, boolean requestFocus) {
        linearLayout.addView(label);
        // Layout params exist only after addView has attached the label, so this line must come
        // after it. The cast requires the parent to hand out LinearLayout.LayoutParams.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)label.getLayoutParams();
        p.setMargins(0, 8, 0, 0);
        linearLayout.addView(editText);
        if (requestFocus)
            editText.requestFocus();
    }
}
