/*
 * Receives the update call's code: SUCCESS or the failure code.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface UpdateTransactionCallback {
    void done(Integer responseCode);
}
