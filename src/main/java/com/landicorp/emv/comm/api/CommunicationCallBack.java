package com.landicorp.emv.comm.api;

/**
 * Hears what a channel reports: a frame sent, the reader's answer, or an error.
 */
public interface CommunicationCallBack {
    void onSendOK();

    void onReceive(byte[] data);

    /**
     * BaseDeviceManager and ReaderCommand recognise an unplug by comparing code with
     * UsbManager_HID.FRAME_USB_UNPLUG_ERROR.
     */
    void onError(int code, String message);
}
