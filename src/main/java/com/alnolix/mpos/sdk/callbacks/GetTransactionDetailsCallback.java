/*
 * Receives the detail call's code and the parsed details, null on failure.
 */
package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.TransactionHistoryDetail;

public interface GetTransactionDetailsCallback {
    void done(Integer responseCode, TransactionHistoryDetail transactionHistoryDetail);
}
