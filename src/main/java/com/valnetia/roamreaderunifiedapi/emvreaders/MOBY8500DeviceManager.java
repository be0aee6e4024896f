/*
 * Describes one reader model as a singleton manager. It inherits the keypad and display controls,
 * reports its device type, and states which interfaces it supports: USB, Bluetooth and NFC are on,
 * the audio jack is off, and RKI depends on the current channel.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

public final class MOBY8500DeviceManager extends BaseBluetoothDeviceManagerWithKeypadAndDisplay {
    private static DeviceManager instance;

    /**
     * Created on the first call; later calls return the same instance, and the private constructor
     * keeps other code from making another.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new MOBY8500DeviceManager();
        }
        return instance;
    }

    private MOBY8500DeviceManager() {
        super();
    }

    @Override
    public final DeviceType getType() {
        return DeviceType.MOBY8500;
    }

    @Override
    protected final boolean supportsAudioJackInterface() {
        return false;
    }

    @Override
    protected final boolean supportsUSBInterface() {
        return true;
    }

    @Override
    protected final boolean supportsBluetoothInterface() {
        return true;
    }

    @Override
    protected final boolean supportsNFC() {
        return true;
    }

    @Override
    protected final boolean supportsRKI() {
        // RKI is reported for every channel except the audio jack, judged from commChannel at the
        // moment of the call.
        return this.commChannel != CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
    }

}
