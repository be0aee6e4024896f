package com.valnetia.roamreaderunifiedapi.constants;

/**
 * The language of the reader's prompts, sent as its ISO 639 code in hex.
 */
public enum LanguageCode {
    English("656E");

    private final String iso689CodeInHex;

    LanguageCode(String iso689CodeInHex) {
        this.iso689CodeInHex = iso689CodeInHex;
    }

    public String getISO689CodeInHex() {
        return iso689CodeInHex;
    }
}
