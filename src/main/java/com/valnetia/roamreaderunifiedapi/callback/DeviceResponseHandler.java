package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

/**
 * Gets the reader's response to a command, on the main thread.
 */
public interface DeviceResponseHandler {
    /**
     * The map always holds Command and ResponseCode, and holds ErrorCode only with Error.
     */
    void onResponse(Map<Parameter, Object> response);
}
