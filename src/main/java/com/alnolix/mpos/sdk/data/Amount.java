/*
 * Parcelable amount: writeToParcel writes the currency and then the total, and the Parcel
 * constructor reads them back in that same order, which must stay matched. CREATOR is what Android
 * calls to rebuild one from a Parcel or to make an array.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An amount in a currency's smallest units, for example 350 USD cents.
 */
public class Amount implements Parcelable {

    public static final Creator<Amount> CREATOR = new Creator<Amount>() {
        @Override
        public Amount createFromParcel(Parcel parcel) {
            return new Amount(parcel);
        }

        @Override
        public Amount[] newArray(int size) {
            return new Amount[size];
        }
    };

    private final String currency;
    /**
     * An int of smallest units, so the largest total is Integer.MAX_VALUE units.
     */
    private final int total;

    public Amount(String currency, int total) {
        this.currency = currency;
        this.total = total;
    }

    protected Amount(Parcel in) {
        currency = in.readString();
        total = in.readInt();
    }

    public int getTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so there are no special contents to
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currency);
        dest.writeInt(total);
    }
}
