/*
 * Sends session and transaction calls through Ingenico. login stores the gateway's session string
 * in Ingenico.session, which open sends as the X-Session header on every later call, and logOff
 * clears it. The transaction calls build a body from transaction(id) plus their own fields and
 * pass on the code from send, or the parsed answer from call. A successful signature upload also
 * clears that sale's pending signature in Payment.
 */
package com.alnolix.mpos.sdk;

import com.alnolix.mpos.sdk.callbacks.GetTransactionDetailsCallback;
import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.LogoffCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UploadSignatureCallback;
import com.alnolix.mpos.sdk.constants.ResponseCodes;
import com.alnolix.mpos.sdk.data.TransactionHistoryDetail;
import com.alnolix.mpos.sdk.data.UserProfile;
import com.google.gson.JsonObject;

/**
 * The user's session with the gateway, and the calls on its transactions.
 */
public final class User {
    private final Ingenico ingenico;

    User(Ingenico ingenico) {
        this.ingenico = ingenico;
    }

    private static JsonObject transaction(String transactionId) {
        // Base body holding only transactionId; each caller adds its own fields.
        JsonObject body = new JsonObject();
        body.addProperty("transactionId", transactionId);
        return body;
    }

    public void login(String username, String password, LoginCallback callback) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("username", username);
        credentials.addProperty("password", password);
        try {
            // The session is replaced only after the gateway answers; a failed login leaves any
            // earlier session as it was.
            ingenico.session = ingenico.call("/login", credentials).get("session").getAsString();
            callback.done(ResponseCodes.SUCCESS, new UserProfile());
        } catch (Ingenico.Failure failure) {
            callback.done(failure.code, null);
        }
    }

    public void logOff(LogoffCallback callback) {
        // The logoff request still carries the old session header, since the session is cleared
        // only after the call.
        int result = ingenico.send("/logoff", null);
        // Cleared whatever the result, so the SDK is logged off locally even when the gateway call
        // failed.
        ingenico.session = null;
        callback.done(result);
    }

    public void updateTransaction(String transactionId, String transactionNotes,
                                  String merchantInvoiceID,
                                  Boolean showNotesAndInvoiceOnReceipt, Boolean completed,
                                  UpdateTransactionCallback callback) {
        JsonObject body = transaction(transactionId);
        body.addProperty("transactionNotes", transactionNotes);
        body.addProperty("merchantInvoiceID", merchantInvoiceID);
        // A null Boolean is added as JSON null rather than left out.
        body.addProperty("showNotesAndInvoiceOnReceipt", showNotesAndInvoiceOnReceipt);
        body.addProperty("completed", completed);
        callback.done(ingenico.send("/update", body));
    }

    public void uploadSignature(String transactionId, String image,
                                UploadSignatureCallback callback) {
        JsonObject body = transaction(transactionId);
        body.addProperty("image", image);
        int result = ingenico.send("/signature", body);
        // Only a signature the gateway accepted clears the pending id.
        if (result == ResponseCodes.SUCCESS) {
            ingenico.payment().signed(transactionId);
        }
        callback.done(result);
    }

    public void getTransactionDetails(String transactionId,
                                      GetTransactionDetailsCallback callback) {
        try {
            // The gateway's detail answer is mapped onto TransactionHistoryDetail by Gson.
            callback.done(ResponseCodes.SUCCESS, Ingenico.GSON.fromJson(
                    ingenico.call("/detail", transaction(transactionId)),
                    TransactionHistoryDetail.class));
        } catch (Ingenico.Failure failure) {
            callback.done(failure.code, null);
        }
    }
}
