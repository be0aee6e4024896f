/*
 * Receives the signature call's code; SUCCESS also clears the pending signature.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface UploadSignatureCallback {
    void done(Integer responseCode);
}
