package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.POSEntryMode;

/**
 * A card as entered; the SDK sends it to the gateway, which keeps only its last four digits.
 */
public class Card {
    /**
     * Gson writes these fields under their own names. Null ones, like the keypad's cardholder
     * name, are left out.
     */
    private final String cardNumber;
    private final String expirationDate;
    private final String cardholderName;
    private final String cvv;
    private final POSEntryMode posEntryMode;

    public Card(String cardNumber, String expirationDate, String cardholderName, String cvv,
                POSEntryMode posEntryMode) {
        this.cardNumber = cardNumber;
        this.expirationDate = expirationDate;
        this.cardholderName = cardholderName;
        this.cvv = cvv;
        this.posEntryMode = posEntryMode;
    }
}
