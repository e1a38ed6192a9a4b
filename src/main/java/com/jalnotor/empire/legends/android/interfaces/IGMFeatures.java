/*
 * Callback contract called when loading of the GM data has completed.
 */
package com.jalnotor.empire.legends.android.interfaces;

public interface IGMFeatures
{
    public void loadGMDataCompleted();
}
