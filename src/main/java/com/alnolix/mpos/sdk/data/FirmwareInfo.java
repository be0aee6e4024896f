package com.alnolix.mpos.sdk.data;

/**
 * The firmware the gateway serves for the reader.
 */
public class FirmwareInfo {
    /**
     * The gateway's version string, which is also compared with the reader's record.
     */
    private final String version;

    public FirmwareInfo(String version) {
        this.version = version;
    }
}
