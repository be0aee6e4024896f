/*
 * Drives the reader's display; each call answers through its DeviceResponseHandler rather than a
 * return value.
 */
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;

/**
 * The reader's display.
 */
public interface DisplayControl {
    void enableBackLight(boolean enable, DeviceResponseHandler listener);

    void clearDisplay(DeviceResponseHandler listener);

    /**
     * Row and column are boxed, so a caller may pass null.
     */
    void writeText(Integer row, Integer column, DisplayTextCharset charset, String text,
                   DeviceResponseHandler listener);
}
