/*
 * Gets bytes downloaded out of the content length, then frames sent out of the total, then the
 * final code.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface UpdateFirmwareCallback {
    void downloadProgress(Long currentValue, Long totalValue);

    void updateProgress(Integer currentValue, Integer totalValue);

    void done(Integer responseCode);
}
