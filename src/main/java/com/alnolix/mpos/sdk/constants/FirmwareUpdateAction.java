package com.alnolix.mpos.sdk.constants;

/**
 * Whether the reader's firmware is behind the gateway's.
 */
public enum FirmwareUpdateAction {
    /**
     * Also Required when the reader has no recorded firmware.
     */
    Required,
    None
}
