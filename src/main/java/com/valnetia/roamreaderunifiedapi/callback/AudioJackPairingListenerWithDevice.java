/*
 * Hears how a pairing request ends; BaseDeviceManager calls only onPairNotSupported, when its
 * reader lacks an audio-jack interface.
 */
package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.data.Device;

public interface AudioJackPairingListenerWithDevice {
    void onPairConfirmation(String readerPasskey, String mobilePasskey, Device device);

    void onPairSucceeded(Device device);

    void onPairNotSupported();

    void onPairFailed();
}
