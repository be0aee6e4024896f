package com.alnolix.mpos.sdk.constants;

/**
 * The gateway's verdict on a transaction.
 */
public enum TransactionResponseCode {
    /**
     * Gson matches it by its constant name in JSON.
     */
    Approved
}
