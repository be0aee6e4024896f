/*
 * Reader types; DeviceManager.getType and Device.getDeviceType return one.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum DeviceType {
    MOBY8500
}
