/*
 * Flattens a TransactionHistoryDetail into a JSON object for the JavaScript side under ten fixed
 * keys. Identifiers, the reference, the amount, the redacted card number and the codes are passed
 * through as their getters return them. The response code, entry mode and verification method are
 * written as their toString() text.
 */
package com.valtefen.mpos.io.types;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.alnolix.mpos.sdk.data.TransactionHistoryDetail;

import java.lang.reflect.Type;

public final class TransactionSerializer implements JsonSerializer<TransactionHistoryDetail> {
    @Override
    public JsonElement serialize(TransactionHistoryDetail src, Type srcType, JsonSerializationContext context) {
        JsonObject json = new JsonObject();

        json.addProperty("transactionId",src.getTransactionId());
        json.addProperty("transactionGuid",src.getTransactionGUID());
        json.addProperty("customReference",src.getCustomReference());
        // This getter and the entry-mode and verification-method getters below must not return
        // null, because toString() would throw NullPointerException and the whole serialization
        // would fail.
        json.addProperty("transactionResponseCode",src.getTransactionResponseCode().toString());
        // The amount is passed to the addProperty overload matching its getter's type, so it keeps
        // that type in the JSON.
        json.addProperty("approvedAmount",src.getApprovedAmount());
        json.addProperty("posEntryMode",src.getPosEntryMode().toString());
        json.addProperty("cardVerificationMethod",src.getCardVerificationMethod().toString());
        json.addProperty("redactedCardNumber",src.getRedactedCardNumber());
        json.addProperty("clerkDisplay",src.getClerkDisplay());
        json.addProperty("authCode",src.getAuthCode());

        return json;
    }
}
