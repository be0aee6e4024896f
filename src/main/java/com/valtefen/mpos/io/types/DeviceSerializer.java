/*
 * Writes a Device as a flat JSON object with name, identifier, connectionType and deviceType
 * strings, the same keys DeviceDeserializer reads back.
 */
package com.valtefen.mpos.io.types;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.lang.reflect.Type;

public final class DeviceSerializer implements JsonSerializer<Device> {
    @Override
    public JsonElement serialize(Device src, Type srcType, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("name",src.getName());
        json.addProperty("identifier",src.getIdentifier());
        // Enum values go out through toString() and come back through valueOf, so the two match
        // only while toString returns the constant name.
        json.addProperty("connectionType",src.getConnectionType().toString());
        json.addProperty("deviceType",src.getDeviceType().toString());
        return json;
    }
}
