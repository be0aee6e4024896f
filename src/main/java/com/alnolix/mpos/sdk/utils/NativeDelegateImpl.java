package com.alnolix.mpos.sdk.utils;

import java.io.File;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Provides several implementation needed to communicate with the native code
 */
public class NativeDelegateImpl implements NativeDelegate {

    private final String databasePath;

    /**
     *
     * @param databasePath path of the directory holding the database; firmwares are kept
     *                     in its "firmwares" subdirectory
     */
    public NativeDelegateImpl(String databasePath) {
        this.databasePath = databasePath;
    }

    @Override
    public String getUUID() {
        // A fresh random id on every call; callers that need a stable id must keep the first one.
        return UUID.randomUUID().toString();
    }

    @Override
    public String getDatabasePath() {
        return this.databasePath;
    }

    @Override
    public String getFirmwaresPath() {
        // Firmwares sit in a "firmwares" subdirectory of the database directory, for example
        // "/data/db" gives "/data/db/firmwares".
        return databasePath+"/firmwares";
    }

    @Override
    public String getDeviceTimeZone() {
        return TimeZone.getDefault().getID();
    }

    @Override
    public String getApiVersion() {
        return "1.5.1.10";
    }

    @Override
    public Long fileSize(String path) {
        File file = new File(path);
        // null means the file does not exist, which keeps it apart from an existing empty file of
        // length 0.
        return file.exists() ? file.length() : null;
    }

    @Override
    public void deleteFile(String path) {
        // A null path or a missing file is ignored; the result of delete is not reported.
        if(path != null) {
            File file = new File(path);

            if(file.exists()){
                file.delete();
            }
        }
    }

}
