/*
 * Turns a reader's raw answer to a command into the key-value response that a
 * DeviceResponseHandler expects, then posts it to the main thread.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;

/**
 * Wraps a DeviceResponseHandler: turns the reader's answer into the response it gets.
 */
final class ReaderResponseHandler {
    private final DeviceResponseHandler listener;

    ReaderResponseHandler(DeviceResponseHandler listener) {
        this.listener = listener;
    }

    /**
     * @param answer the reader's answer, status 9000 on success followed by any payload; null
     *               when the channel failed
     */
    void onAnswer(Command command, byte[] answer) {
        // Completed needs at least two bytes starting 0x90 0x00; a null answer from a failed
        // channel, a single byte, or any other status gives Error.
        boolean completed = answer != null && answer.length >= 2
                && answer[0] == (byte) 0x90 && answer[1] == 0;
        EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
        response.put(Parameter.Command, command);
        response.put(Parameter.ResponseCode, completed ? ResponseCode.Completed : ResponseCode.Error);
        if (!completed) {
            response.put(Parameter.ErrorCode, ErrorCode.CommunicationError);
        } else if (answer.length > 2) {
            response.put(Parameter.ResponseData,
                    new String(answer, 2, answer.length - 2, StandardCharsets.US_ASCII));
        }
        BaseDeviceManager.postResponseOnUiThread(listener, response);
    }
}
