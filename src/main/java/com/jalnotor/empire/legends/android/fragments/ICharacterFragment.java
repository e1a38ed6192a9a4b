/*
 * Contract for character sheet fragments: open an editor, apply dialog input, redraw.
 */
package com.jalnotor.empire.legends.android.fragments;

import android.view.View;

public interface ICharacterFragment {

    void editInfo();

    void updateUI();

    String getEditText(View view, int id);

    void validInfo(View v);
}
