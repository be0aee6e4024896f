/*
 * Immutable description of one reader: its type, how it is reached, a display name, and the
 * identifier that BaseDeviceManager passes to the channel's openDevice.
 */
package com.valnetia.roamreaderunifiedapi.data;

import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

/**
 * A reader found by a search.
 */
public class Device {
    private final DeviceType deviceType;
    private final CommunicationType connectionType;
    private final String name;
    private final String identifier;

    /**
     * No argument is checked, so any may be null; a null identifier reaches openDevice as null
     * when connecting.
     */
    public Device(DeviceType deviceType, CommunicationType connectionType, String name,
                  String identifier) {
        this.deviceType = deviceType;
        this.connectionType = connectionType;
        this.name = name;
        this.identifier = identifier;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public CommunicationType getConnectionType() {
        return connectionType;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }
}
