package com.landicorp.usb.parser;

/**
 * Stand-in for the reader's USB driver library (see UsbManagerAPI): only the mode it is opened in.
 */
public final class ParserThread {

    public enum UsbMode {
        MODE_HID
    }
}
