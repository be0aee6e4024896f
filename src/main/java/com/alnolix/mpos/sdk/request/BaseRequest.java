/*
 * Carries the fields that gateway requests share, and writes them to and reads them from an
 * Android Parcel. Subclasses set them once through the package-private constructor. The Parcel
 * constructor reads them back in exactly the order writeToParcel writes them, so the two must
 * change together or every later field shifts into the wrong place.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;

/**
 * Fields every request to the gateway carries.
 */
public abstract class BaseRequest implements Parcelable {

    private final TransactionType transactionType;
    private final String clerkID;
    private final String gpsLongitude;
    private final String gpsLatitude;
    private final String transactionNotes;
    private final String merchantInvoiceID;
    private final Boolean showTransactionNotesAndInvoiceOnReceipt;
    private final String customReference;

    /**
     * Package-private, so only subclasses in this package can build a request. Every value may be
     * null except transactionType, whose name writeToParcel writes.
     */
    BaseRequest(TransactionType transactionType, String clerkID, String gpsLongitude,
                String gpsLatitude, String transactionNotes, String merchantInvoiceID,
                Boolean showTransactionNotesAndInvoiceOnReceipt, String customReference) {
        this.transactionType = transactionType;
        this.clerkID = clerkID;
        this.gpsLongitude = gpsLongitude;
        this.gpsLatitude = gpsLatitude;
        this.transactionNotes = transactionNotes;
        this.merchantInvoiceID = merchantInvoiceID;
        this.showTransactionNotesAndInvoiceOnReceipt = showTransactionNotesAndInvoiceOnReceipt;
        this.customReference = customReference;
    }

    protected BaseRequest(Parcel in) {
        // The type travels as its enum name; valueOf throws IllegalArgumentException if the name
        // is not a constant of TransactionType on the reading side.
        transactionType = TransactionType.valueOf(in.readString());
        clerkID = in.readString();
        gpsLongitude = in.readString();
        gpsLatitude = in.readString();
        transactionNotes = in.readString();
        merchantInvoiceID = in.readString();
        // Read with readValue to match writeValue, which keeps null distinct from false.
        showTransactionNotesAndInvoiceOnReceipt =
                (Boolean) in.readValue(Boolean.class.getClassLoader());
        customReference = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionType.name());
        dest.writeString(clerkID);
        dest.writeString(gpsLongitude);
        dest.writeString(gpsLatitude);
        dest.writeString(transactionNotes);
        dest.writeString(merchantInvoiceID);
        dest.writeValue(showTransactionNotesAndInvoiceOnReceipt);
        dest.writeString(customReference);
    }
}
