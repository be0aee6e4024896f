/*
 * Turns a JSON object holding cardNumber, expirationDate and cvvNumber strings into a keyed Card
 * for the SDK.
 */
package com.valtefen.mpos.io.types;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.data.Card;

import java.lang.reflect.Type;

public final class CardDeserializer implements JsonDeserializer<Card> {
    @Override
    public Card
    deserialize(JsonElement src, Type srcType, JsonDeserializationContext context) throws JsonParseException
    {
        JsonObject json = src.getAsJsonObject();

        // A missing key makes get return null, so this line throws NullPointerException rather
        // than JsonParseException.
        String cardNumber = json.get("cardNumber").getAsString();
        String expirationDate = json.get("expirationDate").getAsString();
        String cvv = json.get("cvvNumber").getAsString();

        // The entry mode is always Keyed and the third argument is always null, whatever the JSON
        // holds.
        return new
                Card(cardNumber,expirationDate,null,cvv,POSEntryMode.Keyed);
    }
}
