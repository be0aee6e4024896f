package com.alnolix.mpos.sdk.constants;

/**
 * How the cardholder was verified.
 */
public enum CardVerificationMethod {
    None,
    /**
     * A Signature sale stays pending until its signature is uploaded.
     */
    Signature
}
