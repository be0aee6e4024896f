/*
 * Payment calls updateProgress with one of its PROGRESS constants and a message, then done with
 * SUCCESS and the parsed response, or with a failure code and null.
 */
package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.List;

public interface TransactionCallback {
    void updateProgress(Integer progressCode, String progressMessage);

    void applicationSelection(List<ApplicationIdentifier> applicationsList,
                              ApplicationSelectionCallback selectionCallback);

    void done(Integer responseCode, TransactionResponse transactionResponse);
}
