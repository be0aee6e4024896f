/*
 * Wraps every plugin reply in a Cordova PluginResult whose payload is a JSON object with a value
 * and a done flag. The value is serialized by one shared Gson instance that carries the custom
 * adapters for cards, devices, products and transaction details. The done flag decides whether
 * Cordova keeps the JavaScript callback open for further replies.
 */
package com.valtefen.mpos.io;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TransactionHistoryDetail;
import com.valtefen.mpos.io.types.CardDeserializer;
import com.valtefen.mpos.io.types.DeviceDeserializer;
import com.valtefen.mpos.io.types.DeviceSerializer;
import com.valtefen.mpos.io.types.ProductDeserializer;
import com.valtefen.mpos.io.types.TransactionSerializer;
import com.valnetia.roamreaderunifiedapi.data.Device;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public final class Message extends PluginResult {

    /**
     * Public so other code can reuse the same adapters; it is built once when the class loads.
     */
    public static final Gson GSON;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Card.class, new CardDeserializer());
        // Device gets one adapter for each direction, while the other types get only the one
        // direction registered here.
        builder.registerTypeAdapter(Device.class, new DeviceDeserializer());
        builder.registerTypeAdapter(Device.class, new DeviceSerializer());
        builder.registerTypeAdapter(Product.class, new ProductDeserializer());
        builder.registerTypeAdapter(TransactionHistoryDetail.class, new TransactionSerializer());
        GSON = builder.create();
    }

    private static final class Response {
        private final Object value;
        private final Boolean done;

        private Response(Object value, Boolean done) {
            this.value = value;
            this.done = done;
        }

        private JSONObject toJSONObject() {
            JSONObject json;
            try {
                // Gson writes the private fields as "value" and "done" and by default leaves out a
                // null value, so Message(status) gives {"done":true}. Any failure falls back to an
                // empty object instead of throwing.
                json = new JSONObject(GSON.toJson(this, Response.class));
            } catch (Exception e) {
                json = new JSONObject();
            }
            return json;
        }
    }

    /**
     * The one- and two-argument forms are final replies with done = true.
     */
    public Message(Status status) {
        this(status, null, true);
    }

    public Message(Status status, Object value) {
        this(status, value, true);
    }

    public Message(Status status, Object value, Boolean done) {
        super(status, new Response(value, done).toJSONObject());
        // done = false sets keepCallback, so a progress update can be followed by more Messages on
        // the same callback.
        setKeepCallback(!done);
    }
}
