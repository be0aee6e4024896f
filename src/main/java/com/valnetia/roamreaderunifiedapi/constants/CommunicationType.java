package com.valnetia.roamreaderunifiedapi.constants;

/**
 * How a reader is reached.
 */
public enum CommunicationType {
    /**
     * The only type; getActiveCommunicationType returns it whenever the channel is open.
     */
    Usb
}
