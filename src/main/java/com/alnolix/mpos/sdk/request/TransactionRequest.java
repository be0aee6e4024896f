/*
 * Holds the fields shared by transaction requests: the amount, an optional product list, a
 * transaction group ID and a completed flag, while the transaction type and the remaining fields
 * go to BaseRequest. Subclasses choose the transaction type when they call a constructor.
 * Parceling writes the BaseRequest fields, then amount, products, group ID and completed, and the
 * Parcel constructor reads them in that order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.ArrayList;
import java.util.List;

abstract class TransactionRequest extends BaseRequest {

    private final Amount amount;
    private final List<Product> products;
    private final String transactionGroupId;
    private final Boolean completed;

    TransactionRequest(TransactionType transactionType, Amount amount,
                       List<Product> products,
                       String clerkID, String gpsLongitude,
                       String gpsLatitude,
                       String transactionGroupId,
                       String transactionNotes,
                       String merchantInvoiceID,
                       Boolean showTransactionNotesAndInvoiceOnReceipt,
                       Boolean completed) {
        // Delegates with a null customReference, so callers of this shorter form never set one.
        this(transactionType, amount,products, clerkID,gpsLongitude,gpsLatitude,
                transactionGroupId,transactionNotes, merchantInvoiceID,
                showTransactionNotesAndInvoiceOnReceipt, null,completed);
    }

    TransactionRequest(TransactionType transactionType, Amount amount,
                       List<Product> products, String clerkID, String gpsLongitude,
                       String gpsLatitude, String transactionGroupId, String transactionNotes,
                       String merchantInvoiceID, Boolean showTransactionNotesAndInvoiceOnReceipt,
                       String customReference,Boolean completed) {

        // The group ID and completed flag are not passed to BaseRequest; they are kept in this
        // class.
        super(transactionType, clerkID, gpsLongitude, gpsLatitude,transactionNotes,
                merchantInvoiceID,showTransactionNotesAndInvoiceOnReceipt,customReference);
        this.amount = amount;
        this.products = products;
        this.transactionGroupId = transactionGroupId;
        this.completed = completed;
    }

    protected TransactionRequest(Parcel in) {
        super(in);
        amount = in.readParcelable(Amount.class.getClassLoader());
        // Because writeToParcel never writes a null list, a request built with null products comes
        // back from a parcel holding an empty list, not null.
        products = in.createTypedArrayList(Product.CREATOR);
        transactionGroupId = in.readString();
        // writeValue and readValue carry a null Boolean intact, so an unset flag stays null after
        // the round trip.
        completed = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public Amount getAmount() {
        return amount;
    }

    public List<Product> getProducts() {
        return products;
    }

    public String getTransactionGroupID() {
        return transactionGroupId;
    }

    /**
     * Returns the wrapper, so null means the flag was never set; unboxing it directly in a
     * condition throws NullPointerException.
     */
    public Boolean isCompleted() {
        return completed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(amount, flags);
        // A null list is replaced by an empty one, so null products are sent as a zero-length list
        // and read back as an empty list.
        if (products == null) {
            dest.writeTypedList(new ArrayList<>());
        } else {
            dest.writeTypedList(products);
        }
        dest.writeString(transactionGroupId);
        dest.writeValue(completed);
    }
}
