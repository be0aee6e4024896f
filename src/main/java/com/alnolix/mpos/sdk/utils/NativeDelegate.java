package com.alnolix.mpos.sdk.utils;

/**
 * What the SDK asks of the platform it runs on: ids, paths, files and its version.
 */
public interface NativeDelegate {
    String getUUID();

    String getDatabasePath();

    String getFirmwaresPath();

    String getDeviceTimeZone();

    String getApiVersion();

    /**
     * Boxed Long, so a size may come back null.
     */
    Long fileSize(String path);

    void deleteFile(String path);
}
