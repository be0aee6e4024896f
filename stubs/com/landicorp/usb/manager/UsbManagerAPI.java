package com.landicorp.usb.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.landicorp.usb.parser.ParserThread;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the USB card reader and its driver library: it plays the reader attached to
 * Android's UsbManager. It keeps every frame sent and answers each with the success status 9000;
 * the collect-keyed-card-data frame is answered only once card data is keyed in with
 * keyCardData, so a cancel can end it. Unplugging reports error -10.
 */
public final class UsbManagerAPI {
    private static final byte[] SUCCESS = {(byte) 0x90, 0x00};
    private static final byte[] COLLECT_KEYED_CARD_DATA = {(byte) 0xFF, (byte) 0x84, 0x01, 0x00};
    private static final int UNPLUGGED = -10;

    private static UsbManagerAPI instance;

    private final Context context;
    private UsbCallback callback;
    private String openDevice;
    private boolean cardPending;
    private byte[] lastFrame;

    private UsbManagerAPI(Context context) {
        this.context = context;
    }

    public static synchronized UsbManagerAPI getInstance(Context context) {
        if (instance == null) {
            instance = new UsbManagerAPI(context);
        }
        return instance;
    }

    private Map<String, UsbDevice> devices() {
        return ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList();
    }

    /**
     * @return the attached devices' identifiers (vendor:product) by device name
     */
    public Map<String, String> StartDiscovery() {
        Map<String, String> found = new HashMap<>();
        for (UsbDevice device : devices().values()) {
            found.put(device.getDeviceName(),
                    String.format("%04X:%04X", device.getVendorId(), device.getProductId()));
        }
        return found;
    }

    public int openDevice(UsbCallback callback, ParserThread.UsbMode mode) {
        if (devices().isEmpty()) {
            return -1;
        }
        this.callback = callback;
        openDevice = devices().keySet().iterator().next();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (openDevice != null && !devices().containsKey(openDevice)) {
                    context.unregisterReceiver(this);
                    openDevice = null;
                    callback.onError(UNPLUGGED);
                }
            }
        }, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED), Context.RECEIVER_EXPORTED);
        return 0;
    }

    public int writeDevice_hid(byte[] frame, int timeout) {
        if (openDevice == null) {
            return -1;
        }
        lastFrame = frame;
        cardPending = Arrays.equals(Arrays.copyOf(frame, COLLECT_KEYED_CARD_DATA.length),
                COLLECT_KEYED_CARD_DATA);
        if (!cardPending) {
            callback.onReceive((byte) 0, SUCCESS.length, SUCCESS);
        }
        return frame.length;
    }

    public int writeDevice(byte cmdType, int dataLen, byte[] data, int timeout) {
        if (openDevice == null) {
            return -1;
        }
        lastFrame = new byte[dataLen + 1];
        lastFrame[0] = cmdType;
        if (dataLen > 0) {
            System.arraycopy(data, 0, lastFrame, 1, dataLen);
        }
        cardPending = false;
        callback.onReceive(cmdType, SUCCESS.length, SUCCESS);
        return 0;
    }

    public void closeDevice() {
        openDevice = null;
        cardPending = false;
    }

    /**
     * Card data keyed in on the reader: answers the pending collect-keyed-card-data frame with
     * the fields joined by '='.
     *
     * @return false when no such frame is pending
     */
    public boolean keyCardData(String cardNumber, String expirationDate, String cvv) {
        if (!cardPending) {
            return false;
        }
        cardPending = false;
        byte[] data = (cardNumber + "=" + expirationDate + "=" + cvv)
                .getBytes(StandardCharsets.US_ASCII);
        byte[] answer = Arrays.copyOf(SUCCESS, SUCCESS.length + data.length);
        System.arraycopy(data, 0, answer, SUCCESS.length, data.length);
        callback.onReceive((byte) 0, answer.length, answer);
        return true;
    }

    public byte[] getLastFrame() {
        return lastFrame;
    }
}
