/*
 * Holds one transaction's details as the gateway reported them, for reading only. Every field is
 * private and reached only through its getter. No member of the class assigns any field, so each
 * keeps whatever is put there from outside the class and reads as null otherwise.
 */
package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;

/**
 * A transaction as the gateway keeps it; filled from the gateway's answer.
 */
public class TransactionHistoryDetail {
    private String transactionId;
    private String transactionGUID;
    private String customReference;
    private TransactionResponseCode transactionResponseCode;
    /**
     * Boxed Integer, so it can be null; assigning getApprovedAmount() to an int then throws
     * NullPointerException.
     */
    private Integer approvedAmount;
    private POSEntryMode posEntryMode;
    private CardVerificationMethod cardVerificationMethod;
    private String redactedCardNumber;
    private String clerkDisplay;
    private String authCode;

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionGUID() {
        return transactionGUID;
    }

    public String getCustomReference() {
        return customReference;
    }

    public TransactionResponseCode getTransactionResponseCode() {
        return transactionResponseCode;
    }

    public Integer getApprovedAmount() {
        return approvedAmount;
    }

    public POSEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public CardVerificationMethod getCardVerificationMethod() {
        return cardVerificationMethod;
    }

    public String getRedactedCardNumber() {
        return redactedCardNumber;
    }

    public String getClerkDisplay() {
        return clerkDisplay;
    }

    public String getAuthCode() {
        return authCode;
    }
}
