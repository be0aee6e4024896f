/*
 * Receives frames sent out of the total during setup, then the final code.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface DeviceSetupWithProgressCallback {
    void setupProgress(int currentValue, int totalValue);

    void done(Integer responseCode);
}
