/*
 * Abstract channel to a reader: open it with a callback, exchange bytes under a timeout, and ask
 * whether it is connected.
 */
package com.landicorp.emv.comm.api;

import java.util.List;

/**
 * A channel to a reader.
 */
public abstract class CommunicationManagerBase {

    public enum CommunicationMode {
        MODE_DUPLEX
    }

    public enum DeviceCommunicationChannel {
        USB_HID,
        AUDIOJACK
    }

    public abstract DeviceCommunicationChannel getDeviceCommunicationChannel();

    /**
     * BaseDeviceManager and ReaderCommand treat a negative result as failure.
     */
    public abstract int openDevice(String identifier, CommunicationCallBack callBack,
                                   CommunicationMode mode);

    public abstract int exchangeData(List<Byte> data, long timeout,
                                     CommunicationCallBack callBack);

    public abstract boolean isConnected();
}
