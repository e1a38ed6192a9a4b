/*
 * Holds one ship attachment's data; the constructor starts every string empty and HPRequired at
 * zero.
 */
package com.jalnotor.empire.legends.android.ship.models;

public class ShipAttachment {

    public String name;
    public int HPRequired;
    public String baseModifiers;
    public String modifications;

    public ShipAttachment(){
        name = "";
        HPRequired = 0;
        baseModifiers = "";
        modifications = "";
    }
}
