package com.valnetia.roamreaderunifiedapi.constants;

/**
 * The language of the reader's prompts, sent as its ISO 639 code in hex.
 */
public enum LanguageCode {
    /**
     * A new language goes here with its ISO 639 code already in hex, like this one.
     */
    English("656E");

    private final String iso639CodeInHex;

    LanguageCode(String iso639CodeInHex) {
        this.iso639CodeInHex = iso639CodeInHex;
    }

    public String getISO639CodeInHex() {
        return iso639CodeInHex;
    }
}
