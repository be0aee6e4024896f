/*
 * Parcelable pair of strings, the token reference number and the token identifier. writeToParcel
 * writes the reference number first and the identifier second, and the Parcel constructor must
 * read them back in that same order, or the two values swap. CREATOR is what Android calls to
 * rebuild one or make an array.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The token the gateway made of a card, for later token sales.
 */
public class TokenResponseParameters implements Parcelable {

    public static final Creator<TokenResponseParameters> CREATOR =
            new Creator<TokenResponseParameters>() {
        @Override
        public TokenResponseParameters createFromParcel(Parcel parcel) {
            return new TokenResponseParameters(parcel);
        }

        @Override
        public TokenResponseParameters[] newArray(int size) {
            return new TokenResponseParameters[size];
        }
    };

    private final String tokenReferenceNumber;
    private final String tokenIdentifier;

    public TokenResponseParameters(String tokenReferenceNumber, String tokenIdentifier) {
        this.tokenReferenceNumber = tokenReferenceNumber;
        this.tokenIdentifier = tokenIdentifier;
    }

    /**
     * Both fields are strings, so the read order alone keeps them apart; reading them in another
     * order would swap them with no error.
     */
    protected TokenResponseParameters(Parcel in) {
        tokenReferenceNumber = in.readString();
        tokenIdentifier = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tokenReferenceNumber);
        dest.writeString(tokenIdentifier);
    }
}
