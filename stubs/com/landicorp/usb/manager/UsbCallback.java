package com.landicorp.usb.manager;

/**
 * Stand-in for the reader's USB driver library (see UsbManagerAPI): hears the reader's answers
 * and errors.
 */
public interface UsbCallback {
    void onReceive(byte cmdType, int dataLen, byte[] data);

    void onError(int ret);
}
