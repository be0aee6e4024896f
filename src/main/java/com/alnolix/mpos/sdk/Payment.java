/*
 * Builds sale and void requests as JSON, sends them through the Ingenico gateway call, and reports
 * to a TransactionCallback with updateProgress first and then done. A keyed sale sends the
 * request's own fields with verification None. A reader sale first checks for a connection, asks
 * the reader's keypad for card data, adds a Card and sends it with verification Signature. A
 * Signature sale the gateway accepts stores its transaction id in pendingSignature until
 * User.uploadSignature calls signed with that id. On every path shown, done gets SUCCESS with the
 * parsed response, or the failure code with null.
 */
package com.alnolix.mpos.sdk;

import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.ResponseCodes;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCardSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.VoidTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.google.gson.JsonObject;
import com.landicorp.emv.comm.api.UsbManager_HID;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

/**
 * Sales and voids through the gateway; a card-reader sale takes the card keyed in on the reader.
 */
public final class Payment {
    /** Progress codes given to TransactionCallback.updateProgress. */
    public static final int PROGRESS_WAITING_FOR_CARD = 1;
    public static final int PROGRESS_SENDING_TRANSACTION = 2;

    private final Ingenico ingenico;
    /**
     * Id of the last Signature sale the gateway accepted. A later signature sale overwrites it, so
     * only the newest unsigned sale is reported.
     */
    private String pendingSignature;

    Payment(Ingenico ingenico) {
        this.ingenico = ingenico;
    }

    /**
     * The request object becomes the sale body as Gson serializes it; verification None means this
     * path never sets pendingSignature.
     */
    public void processKeyedTransaction(KeyedCardSaleTransactionRequest request,
                                        TransactionCallback callback) {
        sale(Ingenico.GSON.toJsonTree(request).getAsJsonObject(), CardVerificationMethod.None,
                callback);
    }

    /**
     * Needs a connected reader; the sale waits for the card keyed in on it, and is then waiting
     * for the cardholder's signature.
     */
    public void processCreditSaleTransactionWithCardReader(CreditSaleTransactionRequest request,
                                                           TransactionCallback callback) {
        PaymentDevice device = ingenico.device();
        // A null type means there is no reader manager or no active link; the sale then ends at
        // once and the keypad is never asked.
        if (device.getActiveCommunicationType() == null) {
            callback.done(ResponseCodes.READER_NOT_CONNECTED, null);
            return;
        }
        callback.updateProgress(PROGRESS_WAITING_FOR_CARD, "Key in the card on the reader");
        // The card data arrives in this response callback, so the rest of the sale runs there,
        // after this method has returned.
        device.manager.getKeypadControl().collectKeyedCardData(response -> {
            Object cardData = response.get(Parameter.ResponseData);
            if (cardData == null) {
                callback.done(ResponseCodes.READER_ERROR, null);
                return;
            }
            // The limit -1 keeps trailing empty fields, so "a=b=" splits into "a", "b" and ""
            // rather than two fields; the three go in as card number, expiration date and CVV,
            // with no cardholder name.
            String[] fields = cardData.toString().split("=", -1);
            // A fresh JSON copy of the request is taken for each card response, and the card goes
            // in as a nested object under "card".
            JsonObject sale = Ingenico.GSON.toJsonTree(request).getAsJsonObject();
            sale.add("card", Ingenico.GSON.toJsonTree(
                    new Card(fields[0], fields[1], null, fields[2], POSEntryMode.Keyed)));
            sale(sale, CardVerificationMethod.Signature, callback);
        });
    }

    public void processVoidTransaction(VoidTransactionRequest request,
                                       TransactionCallback callback) {
        // The void reports progress before the gateway call and never touches pendingSignature.
        callback.updateProgress(PROGRESS_SENDING_TRANSACTION, "Sending the void");
        try {
            callback.done(ResponseCodes.SUCCESS, transaction("/void", request));
        } catch (Ingenico.Failure failure) {
            callback.done(failure.code, null);
        }
    }

    /**
     * Cancels the reader's pending command; the sale waiting on it ends with an error.
     */
    public void abortTransaction() {
        UsbManager_HID channel = UsbManager_HID.getInstance();
        // With no HID channel instance there is no pending reader command to cancel, so nothing
        // happens.
        if (channel != null) {
            channel.cancelExchange();
        }
    }

    /**
     * @return the id of the last sale still waiting for its signature, else null
     */
    public String getReferenceForTransactionWithPendingSignature() {
        return pendingSignature;
    }

    void signed(String transactionId) {
        // Called by User after the gateway took a signature; the id check keeps a signature for an
        // older sale from clearing a newer pending one.
        if (transactionId.equals(pendingSignature)) {
            pendingSignature = null;
        }
    }

    private void sale(JsonObject sale, CardVerificationMethod cardVerificationMethod,
                      TransactionCallback callback) {
        // Before initialize there is no delegate; the gateway call then answers NOT_INITIALIZED.
        sale.addProperty("clientTransactionId",
                ingenico.nativeDelegate == null ? null : ingenico.nativeDelegate.getUUID());
        // The enum name, "None" or "Signature", is sent as a string.
        sale.addProperty("cardVerificationMethod", cardVerificationMethod.name());
        callback.updateProgress(PROGRESS_SENDING_TRANSACTION, "Sending the sale");
        try {
            TransactionResponse response = transaction("/sale", sale);
            // Only reached after the gateway answered and the answer parsed; a failed sale leaves
            // the earlier pending id in place.
            if (cardVerificationMethod == CardVerificationMethod.Signature) {
                pendingSignature = response.getTransactionId();
            }
            callback.done(ResponseCodes.SUCCESS, response);
        } catch (Ingenico.Failure failure) {
            callback.done(failure.code, null);
        }
    }

    private TransactionResponse transaction(String path, Object body) throws Ingenico.Failure {
        // Gson maps the gateway's JSON object onto TransactionResponse; fields the answer lacks
        // keep their defaults.
        return Ingenico.GSON.fromJson(ingenico.call(path, body), TransactionResponse.class);
    }
}
