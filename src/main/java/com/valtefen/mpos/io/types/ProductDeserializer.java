/*
 * Builds an SDK Product from a JSON object holding name, price, description, image and quantity.
 */
package com.valtefen.mpos.io.types;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.alnolix.mpos.sdk.data.Product;

import java.lang.reflect.Type;

public final class ProductDeserializer implements JsonDeserializer<Product> {

    @Override
    public Product deserialize(JsonElement src, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject json = src.getAsJsonObject();

        String name = json.get("name").getAsString();
        // price and quantity are read as int: a fractional number such as 12.5 becomes 12, and a
        // non-numeric string throws NumberFormatException.
        int price = json.get("price").getAsInt();
        String description = json.get("description").getAsString();
        // Every key is required. A missing one throws NullPointerException, and an explicit JSON
        // null throws UnsupportedOperationException.
        String image = json.get("image").getAsString();
        int quantity = json.get("quantity").getAsInt();

        return new
                Product(name, price, description, image, quantity);
    }
}
