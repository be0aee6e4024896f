package com.alnolix.mpos.sdk.constants;

/**
 * How the card reached the SDK.
 */
public enum POSEntryMode {
    /**
     * Gson writes it into the card's JSON by its constant name.
     */
    Keyed
}
