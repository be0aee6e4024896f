/*
 * Builds a sale request that pays with a stored token, adding a token reference number and a token
 * identifier to the amount, products and other fields kept by TransactionRequest. Both public
 * constructors end in the full one, which fixes the transaction type to TransactionType.CreditSale
 * before storing the two token strings. writeToParcel writes the superclass fields first and then
 * the two strings, and the Parcel constructor reads them back in that same order, so the two must
 * change together.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Token Sale transaction Request object
 */
public class TokenSaleTransactionRequest extends TransactionRequest {

    /**
     * Lets Android rebuild the request from a Parcel through the protected Parcel constructor;
     * newArray only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<TokenSaleTransactionRequest> CREATOR = new Parcelable.Creator<TokenSaleTransactionRequest>() {
        @Override
        public TokenSaleTransactionRequest createFromParcel(Parcel parcel) {
            return new TokenSaleTransactionRequest(parcel);
        }

        @Override
        public TokenSaleTransactionRequest[] newArray(int size) {
            return new TokenSaleTransactionRequest[size];
        }
    };

    private final String tokenReferenceNumber;
    private final String tokenIdentifier;

    public TokenSaleTransactionRequest(@NonNull Amount amount, @NonNull String tokenReferenceNumber,
                                       @NonNull String tokenIdentifier,
                                       @Nullable Boolean completed) {
        // Passes null for all nine optional fields, from products through customReference, and
        // keeps only the amount, the two token strings and the completed flag.
        this(amount,tokenReferenceNumber,tokenIdentifier, null,null, null, null,null, null,
                null, null, null,completed);
    }

    public TokenSaleTransactionRequest(@NonNull Amount amount, @NonNull String tokenReferenceNumber,
                                       @NonNull String tokenIdentifier,
                                       @Nullable List<Product> products,
                                       @Nullable String clerkID,
                                       @Nullable String gpsLongitude, @Nullable String gpsLatitude,
                                       @Nullable String transactionGroupID,
                                       @Nullable String transactionNotes,
                                       @Nullable String merchantInvoiceID,
                                       @Nullable Boolean showTransactionNotesAndInvoiceOnReceipt,
                                       @Nullable String customReference,
                                       @Nullable Boolean completed) {
        // Goes through the twelve-argument superclass constructor, so customReference is passed on
        // to BaseRequest rather than replaced by null.
        super(TransactionType.CreditSale, amount, products, clerkID, gpsLongitude, gpsLatitude,
                transactionGroupID, transactionNotes, merchantInvoiceID,
                showTransactionNotesAndInvoiceOnReceipt, customReference, completed);
        this.tokenReferenceNumber = tokenReferenceNumber;
        this.tokenIdentifier = tokenIdentifier;
    }

    protected TokenSaleTransactionRequest(Parcel in) {
        // The superclass fields sit first in the parcel, so they must be consumed before the two
        // token strings are read.
        super(in);
        tokenReferenceNumber = in.readString();
        tokenIdentifier = in.readString();
    }

    public String getTokenReferenceNumber() {
        return tokenReferenceNumber;
    }

    public String getTokenIdentifier() {
        return tokenIdentifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(tokenReferenceNumber);
        dest.writeString(tokenIdentifier);
    }
}
