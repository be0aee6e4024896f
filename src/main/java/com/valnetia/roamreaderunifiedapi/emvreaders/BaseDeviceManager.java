/*
 * Shared base of the reader managers. It opens a USB HID channel to the selected Device, sends
 * commands over it, and delivers each answer to the caller on the main thread. initialize must run
 * before connect or sendCommand, because it stores the device and the status handler and obtains
 * the channel they use. The manager registers itself as the channel's callback when opening, so an
 * unplug reaches the status handler as onDisconnected. Each command first reopens the channel when
 * it is not connected.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.emv.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.emv.comm.api.UsbManager_HID;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.Map;

/**
 * Base of the device managers: holds the reader's channel (USB HID), its controls and timeout.
 */
abstract class BaseDeviceManager implements DeviceManager, LandiReader {

    enum PIN_TYPE {
        TDES_BLOCK_PIN,
        MASTER_SESSION_PIN
    }

    protected DeviceCommunicationChannel commChannel;
    protected CommunicationManagerBase commManager;
    /**
     * Read on each sendCommand, so a change applies only to later commands.
     */
    protected long mTimeout = UsbManager_HID.TIME_OUT;
    protected DisplayControl mDisplayControl;
    protected KeyPadControl mKeyPadControl;
    /** Set while a PIN prompt runs, which a cancel may end. */
    protected boolean canCallCancelWait;

    private PIN_TYPE pinType;
    private Device device;
    private DeviceStatusHandler statusHandler;

    protected abstract boolean supportsAudioJackInterface();

    protected abstract boolean supportsUSBInterface();

    protected abstract boolean supportsBluetoothInterface();

    protected abstract boolean supportsNFC();

    protected abstract boolean supportsRKI();

    void setPinType(PIN_TYPE pinType) {
        this.pinType = pinType;
    }

    /**
     * Commands open the channel first while it is not open.
     */
    boolean shouldSetupConnection() {
        // True before initialize, while commManager is still null, and whenever the channel
        // reports itself closed.
        return commManager == null || !commManager.isConnected();
    }

    static void postResponseOnUiThread(DeviceResponseHandler listener,
                                       Map<Parameter, Object> response) {
        // Posting, even from the main thread, means the listener runs on a later loop pass and
        // never inside the call that produced the answer.
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(response));
    }

    @Override
    public void initialize(Context context, Device device, DeviceStatusHandler statusHandler) {
        this.device = device;
        this.statusHandler = statusHandler;
        commManager = UsbManager_HID.getInstance(context);
        commChannel = commManager.getDeviceCommunicationChannel();
        // The channel opens whether or not a status handler was given; the result is reported only
        // when one was.
        int opened = connect();
        if (statusHandler == null) {
            return;
        }
        if (opened >= 0) {
            statusHandler.onConnected();
        } else {
            statusHandler.onError("The reader could not be opened");
        }
    }

    @Override
    public CommunicationType getActiveCommunicationType() {
        return shouldSetupConnection() ? null : CommunicationType.Usb;
    }

    @Override
    public void requestPairing(AudioJackPairingListenerWithDevice listener) {
        // Only an audio-jack reader pairs.
        if (!supportsAudioJackInterface()) {
            listener.onPairNotSupported();
        }
    }

    @Override
    public void sendCommand(Command command, String data, DeviceResponseHandler listener) {
        // ReaderCommand parses data in its constructor, so null data, an odd length or a non-hex
        // pair throws before anything is sent. For example, "0A1B" becomes the bytes 0x0A and
        // 0x1B.
        new ReaderCommand(command, data, mTimeout).send(shouldSetupConnection(), this,
                new ReaderResponseHandler(listener));
    }

    @Override
    public int connect() {
        // Passing this as the callback lets channel-level errors such as an unplug reach onError;
        // the device stored by initialize supplies the identifier.
        return commManager.openDevice(device.getIdentifier(), this, CommunicationMode.MODE_DUPLEX);
    }

    @Override
    public CommunicationManagerBase getChannel() {
        return commManager;
    }

    /**
     * Sends and answers are handled by each ReaderCommand, which gives itself to exchangeData, so
     * nothing is done here.
     */
    @Override
    public void onSendOK() {
    }

    @Override
    public void onReceive(byte[] data) {
    }

    @Override
    public void onError(int code, String message) {
        // Only an unplug is acted on; other errors end the pending command through ReaderCommand.
        // With a null status handler, before initialize or when none was given, the event is
        // dropped.
        if (code == UsbManager_HID.FRAME_USB_UNPLUG_ERROR && statusHandler != null) {
            statusHandler.onDisconnected();
        }
    }
}
