/*
 * Receives checkFirmwareUpdate's code, the action against the recorded version and the gateway's
 * version; both are null on failure.
 */
package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.constants.FirmwareUpdateAction;
import com.alnolix.mpos.sdk.data.FirmwareInfo;

public interface CheckFirmwareUpdateCallback {
    void done(Integer responseCode, FirmwareUpdateAction firmwareUpdateAction,
              FirmwareInfo firmwareInfo);
}
