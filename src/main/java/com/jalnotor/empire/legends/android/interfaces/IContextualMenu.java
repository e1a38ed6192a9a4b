/*
 * Callback contract that receives the position whose contextual menu was requested.
 */
package com.jalnotor.empire.legends.android.interfaces;

public interface IContextualMenu
{
    public void onContextualMenuCalled(int position);
}
