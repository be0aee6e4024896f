/*
 * Rebuilds a Device from the four string properties that DeviceSerializer writes: deviceType,
 * connectionType, name and identifier.
 */
package com.valtefen.mpos.io.types;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.lang.reflect.Type;

public final class DeviceDeserializer implements JsonDeserializer<Device> {
    @Override
    public Device
    deserialize(JsonElement src, Type srcType, JsonDeserializationContext context) throws JsonParseException
    {
        JsonObject json = src.getAsJsonObject();
        // valueOf needs the exact enum constant name, so an unknown type or connection string
        // throws IllegalArgumentException; a missing key throws NullPointerException.
        return new Device(
                DeviceType.valueOf(json.get("deviceType").getAsString()),
                CommunicationType.valueOf(json.get("connectionType").getAsString()),
                json.get("name").getAsString(),
                json.get("identifier").getAsString()
        );
    }
}
