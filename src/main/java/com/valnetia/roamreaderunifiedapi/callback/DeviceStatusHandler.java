/*
 * BaseDeviceManager reports open success, open failure and USB unplug here.
 */
package com.valnetia.roamreaderunifiedapi.callback;

public interface DeviceStatusHandler {
    void onConnected();

    void onDisconnected();

    void onError(String message);
}
