/*
 * Lazily created shared instance that holds the in-app item list and the product identifiers to
 * request. getItemIds rebuilds the identifier list on every call, and callers reach the lists
 * through getInstance.
 */
package com.jalnotor.empire.legends.android.api;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseHelper {

    public static final String SHIP_INAPP_CODE = "empire_ship";
    public static final String PERSONA_INAPP_CODE = "empire_persona";

    public static final int REQUESTCODE = 2002;

    public List<InAppItem> listItems;
    private List<String> listItemsIds;

    public String currentPurchasePayload;

    private static InAppPurchaseHelper instance = null;

    private InAppPurchaseHelper() {
        listItemsIds = new ArrayList<String>();
        listItems = new ArrayList<InAppItem>();
    }

    public static InAppPurchaseHelper getInstance() {
        if (instance == null) {
            instance = new InAppPurchaseHelper();
        }
        return instance;
    }

    /**
     * Clears and refills the same internal list with one identifier, so each call returns that
     * shared list and repeated calls never pile up duplicates.
     */
    public List<String> getItemIds() {
        listItemsIds.clear();
        listItemsIds.add("donate_id_1");
        return listItemsIds;
    }
}
