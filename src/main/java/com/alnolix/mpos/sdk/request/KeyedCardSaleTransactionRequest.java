/*
 * Adds a hand-keyed Card to a credit sale request; the transaction type and every other field come
 * from CreditSaleTransactionRequest, which gets all the other arguments in the same order.
 */
package com.alnolix.mpos.sdk.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Sale of a card keyed in by hand.
 */
public class KeyedCardSaleTransactionRequest extends CreditSaleTransactionRequest {

    /**
     * Final and held only by this subclass, so a request keeps the card it was built with.
     */
    private final Card card;

    public KeyedCardSaleTransactionRequest(@NonNull Card card, @NonNull Amount amount,
                                           @Nullable List<Product> products,
                                           @Nullable String clerkID,
                                           @Nullable String gpsLongitude,
                                           @Nullable String gpsLatitude,
                                           @Nullable String transactionGroupID,
                                           @Nullable String transactionNotes,
                                           @Nullable String merchantInvoiceID,
                                           @Nullable Boolean showTransactionNotesAndInvoiceOnReceipt,
                                           @Nullable Boolean tokenize,
                                           @Nullable String customReference,
                                           @Nullable Boolean completed) {
        super(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID,
                transactionNotes, merchantInvoiceID, showTransactionNotesAndInvoiceOnReceipt,
                tokenize, customReference, completed);
        // Assigned after super, as Java requires; the @NonNull annotation is not checked here, so
        // a null card is stored as given.
        this.card = card;
    }
}
