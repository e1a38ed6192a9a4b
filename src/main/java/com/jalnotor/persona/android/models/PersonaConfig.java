/*
 * Empty type stored as the config field of PersonaData; it holds no state.
 */
package com.jalnotor.persona.android.models;

public class PersonaConfig {

}
