/*
 * Runs card-reader sales, keyed sales and voids through the SDK's payment API and answers on the
 * calling callback. Both sales add up the product prices into a USD amount and build a request
 * with the products and order reference. Each transaction reports its progress codes as OK results
 * while it runs. After a successful transaction the SDK's user API is asked for the transaction's
 * details, and those details, not the transaction response, become the final result. Abort and the
 * pending-signature reference are answered right away.
 */
package com.valtefen.mpos;

import com.alnolix.mpos.sdk.callbacks.ApplicationSelectionCallback;
import com.alnolix.mpos.sdk.callbacks.GetTransactionDetailsCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.constants.ResponseCodes;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TransactionHistoryDetail;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCardSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.VoidTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.valtefen.mpos.io.Message;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

/**
 * Processes payments
 */
public final class PaymentPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs cordovaArgs,
                           CallbackContext callbackContext) throws JSONException {
        // Sets the execution context first so that the handlers below reply on this call.
        setExecutionContext(callbackContext, cordovaArgs);

        switch (action) {
            case "abortTransaction":
                abortTransaction();
                return true;
            case "getReferenceForTransactionWithPendingSignature":
                getReferenceForTransactionWithPendingSignature();
                return true;
            case "processCreditSaleTransactionWithCardReader":
                // Argument 0 is a JSON array of products, turned into Product objects with
                // Message.GSON, and argument 1 is the order reference.
                processCreditSaleTransactionWithCardReader(
                        Message.GSON.fromJson(cordovaArgs.getString(0), Product[].class),
                        cordovaArgs.getString(1));
                return true;
            case "processKeyedTransaction":
                // Argument 0 is the card as JSON, argument 1 the product array and argument 2 the
                // order reference.
                processKeyedTransaction(
                        Message.GSON.fromJson(cordovaArgs.getString(0), Card.class),
                        Message.GSON.fromJson(cordovaArgs.getString(1), Product[].class),
                        cordovaArgs.getString(2));
                return true;
            case "processVoidTransaction":
                processVoidTransaction(cordovaArgs.getString(0));
                return true;
            default:
                return false;
        }
    }

    private void abortTransaction() {
        // Replies OK once the SDK call returns; the sale's outcome, if any, goes to the sale's
        // captured callback, not to this call.
        ingenico.payment().abortTransaction();
        callbackContext.sendPluginResult(new Message(PluginResult.Status.OK));
    }

    private void getReferenceForTransactionWithPendingSignature() {
        // Answered synchronously with whatever reference the SDK currently holds.
        callbackContext.sendPluginResult(new Message(
                PluginResult.Status.OK,
                ingenico.payment().getReferenceForTransactionWithPendingSignature()));
    }

    private void processCreditSaleTransactionWithCardReader(Product[] products,
                                                            String orderReference) {
        // The sale answers its own call: an abort comes in while it waits for the card.
        final CallbackContext callbackContext = this.callbackContext;
        // Prices are summed as ints, so products at 250 and 100 give 350; an empty array gives 0,
        // and a sum past Integer.MAX_VALUE wraps to a negative number.
        int orderTotal = 0;
        for (Product product : products) {
            orderTotal += product.getPrice();
        }
        // Built from the USD amount, the product list and the order reference; every other request
        // field is null or false.
        ingenico.payment().processCreditSaleTransactionWithCardReader(
                new CreditSaleTransactionRequest(
                new Amount("USD", orderTotal),
                        Arrays.asList(products),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        false,
                        null,
                        orderReference,
                        false),
                new TransactionCallback() {
            @Override
            public void updateProgress(Integer progressCode, String progressMessage) {
                // Each progress code is sent as an OK result; the progress message text is not
                // forwarded.
                callbackContext.sendPluginResult(
                        new Message(PluginResult.Status.OK, progressCode, false));
            }
            @Override
            public void applicationSelection(
                    List<ApplicationIdentifier> applicationsList,
                    ApplicationSelectionCallback selectionCallback) {}
            @Override
            public void done(Integer responseCode, TransactionResponse transactionResponse) {
                // Success here only starts a details lookup by transaction id; the client gets no
                // final result until that lookup returns.
                if (responseCode == ResponseCodes.SUCCESS) {
                    ingenico.user().getTransactionDetails(
                            transactionResponse.getTransactionId(),
                            new GetTransactionDetailsCallback() {
                        @Override
                        public void done(
                                Integer responseCode,
                                TransactionHistoryDetail transactionHistoryDetail) {
                            // This responseCode belongs to the lookup and shadows the
                            // transaction's, so an ERROR here can follow a transaction that itself
                            // succeeded.
                            if (responseCode == ResponseCodes.SUCCESS) {
                                callbackContext.sendPluginResult(
                                        new Message(
                                                PluginResult.Status.OK, transactionHistoryDetail));
                            } else {
                                callbackContext.sendPluginResult(
                                        new Message(PluginResult.Status.ERROR, responseCode));
                            }
                        }
                    });
                } else {
                    // A failed transaction sends its response code as an error, with no details
                    // lookup.
                    callbackContext.sendPluginResult(
                            new Message(PluginResult.Status.ERROR, responseCode));
                }
            }
        });
    }

    private void processKeyedTransaction(Card card,
                                         Product[] products,
                                         String orderReference) {
        // Same summing as in the card-reader sale: 250 and 100 give an amount of 350.
        int orderTotal = 0;
        for (Product product : products) {
            orderTotal += product.getPrice();
        }
        // The card is passed first, ahead of the same amount, product list and order reference
        // used for a reader sale.
        ingenico.payment().processKeyedTransaction(
                new KeyedCardSaleTransactionRequest(
                        card,
                        new Amount("USD", orderTotal),
                        Arrays.asList(products),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        false,
                        null,
                        orderReference,
                        false),
                new TransactionCallback() {
            @Override
            public void updateProgress(Integer progressCode, String progressMessage) {
                // Progress is reported the same way as for a reader sale, as the bare code.
                callbackContext.sendPluginResult(
                        new Message(PluginResult.Status.OK, progressCode, false));
            }
            @Override
            public void applicationSelection(
                    List<ApplicationIdentifier> applicationsList,
                    ApplicationSelectionCallback selectionCallback) {}
            @Override
            public void done(Integer responseCode, TransactionResponse transactionResponse) {
                // As with the reader sale, success leads to a details lookup whose result is what
                // the client receives.
                if (responseCode == ResponseCodes.SUCCESS) {
                    ingenico.user().getTransactionDetails(
                            transactionResponse.getTransactionId(),
                            new GetTransactionDetailsCallback() {
                        @Override
                        public void done(
                                Integer responseCode,
                                TransactionHistoryDetail transactionHistoryDetail) {
                            // An error here reports the lookup's code, not the transaction's.
                            if (responseCode == ResponseCodes.SUCCESS) {
                                callbackContext.sendPluginResult(
                                        new Message(
                                                PluginResult.Status.OK, transactionHistoryDetail));
                            } else {
                                callbackContext.sendPluginResult(
                                        new Message(PluginResult.Status.ERROR, responseCode));
                            }
                        }
                    });
                } else {
                    callbackContext.sendPluginResult(
                            new Message(PluginResult.Status.ERROR, responseCode));
                }
            }
        });
    }

    private void processVoidTransaction(String transactionReference) {
        // Only the transaction reference is set on the void request; its other four fields are
        // null.
        ingenico.payment().processVoidTransaction(
                new VoidTransactionRequest(transactionReference, null, null, null, null),
                new TransactionCallback() {
            @Override
            public void updateProgress(Integer progressCode, String progressMessage) {
                callbackContext.sendPluginResult(
                        new Message(PluginResult.Status.OK, progressCode, false));
            }
            @Override
            public void applicationSelection(
                    List<ApplicationIdentifier> applicationsList,
                    ApplicationSelectionCallback selectionCallback) {}
            @Override
            public void done(Integer responseCode, TransactionResponse transactionResponse) {
                // A successful void is followed by a details lookup for the transaction id in the
                // void's response, and those details are the reply.
                if (responseCode == ResponseCodes.SUCCESS) {
                    ingenico.user().getTransactionDetails(
                            transactionResponse.getTransactionId(),
                            new GetTransactionDetailsCallback() {
                        @Override
                        public void done(
                                Integer responseCode,
                                TransactionHistoryDetail transactionHistoryDetail) {
                            // A lookup failure again gives an ERROR with the lookup's own response
                            // code.
                            if (responseCode == ResponseCodes.SUCCESS) {
                                callbackContext.sendPluginResult(
                                        new Message(
                                                PluginResult.Status.OK, transactionHistoryDetail));
                            } else {
                                callbackContext.sendPluginResult(
                                        new Message(PluginResult.Status.ERROR, responseCode));
                            }
                        }
                    });
                } else {
                    // A failed void returns its response code without any details lookup.
                    callbackContext.sendPluginResult(
                            new Message(PluginResult.Status.ERROR, responseCode));
                }
            }
        });
    }

}
