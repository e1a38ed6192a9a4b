/*
 * Plain data holder for one purchasable item: identifier, display texts, price and ownership flag.
 */
package com.jalnotor.empire.legends.android.api;

public class InAppItem {
    public String id;
    public String name;
    public String description;
    public boolean purchased;
    public String price;
}
