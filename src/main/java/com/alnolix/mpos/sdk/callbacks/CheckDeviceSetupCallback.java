/*
 * Receives checkDeviceSetup's code and whether setup is needed, null on failure.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface CheckDeviceSetupCallback {
    void done(Integer responseCode, Boolean setupRequired);
}
