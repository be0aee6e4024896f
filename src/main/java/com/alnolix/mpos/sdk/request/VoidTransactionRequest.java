/*
 * Requests a void of an earlier transaction by its id, with the type fixed to CreditSaleVoid.
 */
package com.alnolix.mpos.sdk.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alnolix.mpos.sdk.constants.TransactionType;

/**
 * Void of an earlier sale, named by its transaction id.
 */
public class VoidTransactionRequest extends BaseRequest {

    private final String transactionId;

    public VoidTransactionRequest(@NonNull String transactionId, @Nullable String clerkID,
                                  @Nullable String gpsLongitude, @Nullable String gpsLatitude,
                                  @Nullable String customReference) {
        // A void carries no notes, invoice id or receipt flag, so those three go up as null.
        super(TransactionType.CreditSaleVoid, clerkID, gpsLongitude, gpsLatitude, null, null,
                null, customReference);
        this.transactionId = transactionId;
    }
}
