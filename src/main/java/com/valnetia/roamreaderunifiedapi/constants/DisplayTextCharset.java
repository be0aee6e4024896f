/*
 * Character sets DisplayControl.writeText accepts for the text it writes.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum DisplayTextCharset {
    EMVL1,
    EMVL2
}
