/*
 * Builds a credit sale request for a card that the reader takes: the transaction type is fixed to
 * CreditSale and every other argument goes on to TransactionRequest.
 */
package com.alnolix.mpos.sdk.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Sale of a card that the reader takes.
 */
public class CreditSaleTransactionRequest extends TransactionRequest {

    /**
     * @param tokenize not used: this gateway keeps no card tokens
     */
    public CreditSaleTransactionRequest(@NonNull Amount amount, @Nullable List<Product> products,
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
        // Arguments reach TransactionRequest in this constructor's own order, with tokenize left
        // out and the type added in front. Amount must be non-null, though nothing here checks it.
        super(TransactionType.CreditSale, amount, products, clerkID, gpsLongitude, gpsLatitude,
                transactionGroupID, transactionNotes, merchantInvoiceID,
                showTransactionNotesAndInvoiceOnReceipt, customReference, completed);
    }
}
