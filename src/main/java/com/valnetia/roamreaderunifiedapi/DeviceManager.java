package com.valnetia.roamreaderunifiedapi;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;

/**
 * One type of reader: connects to it and gives its controls.
 */
public interface DeviceManager {
    DeviceType getType();

    DisplayControl getDisplayControl();

    KeyPadControl getKeypadControl();

    /**
     * Opens the channel to the device; the handler hears onConnected, or onError when it cannot,
     * and later onDisconnected when the reader is unplugged.
     */
    void initialize(Context context, Device device, DeviceStatusHandler statusHandler);

    /**
     * @return the channel's type while it is open, else null
     */
    CommunicationType getActiveCommunicationType();

    /**
     * A reader without an audio jack answers only onPairNotSupported. The other listener methods
     * report the steps of an actual pairing.
     */
    void requestPairing(AudioJackPairingListenerWithDevice listener);

    /**
     * Sends one command, its data in hex, and hands the reader's response to the listener.
     */
    void sendCommand(Command command, String data, DeviceResponseHandler listener);
}
