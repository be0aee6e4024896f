/*
 * Checks that request and response objects survive an Android Parcel round trip. roundTrip writes
 * an object, keeps the marshalled bytes, and reads a copy back through the class's CREATOR. It
 * then writes the copy again, requires the same bytes, and returns the copy so that each test can
 * also check chosen fields and null values.
 */
package com.alnolix.mpos.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenResponseParameters;
import com.alnolix.mpos.sdk.request.TokenSaleTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A parcelled object comes back whole: read back, it parcels to the same bytes, every field
 * distinct so that a field read into another's place shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    private static <T extends Parcelable> T roundTrip(T object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        byte[] written = parcel.marshall();
        // Rewinding is needed because writing leaves the position at the end, where
        // createFromParcel would find nothing to read.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        Parcel again = Parcel.obtain();
        back.writeToParcel(again, 0);
        // Byte equality catches a field that is written but never read back, or one read in a
        // different order.
        assertArrayEquals(written, again.marshall());
        return back;
    }

    @Test
    public void tokenSaleRequestComesBackWhole() {
        TokenSaleTransactionRequest back = roundTrip(new TokenSaleTransactionRequest(
                new Amount("USD", 350),
                "ref", "token",
                List.of(new Product("a", 250, "A", "a.png", 1),
                        new Product("b", 100, "B", "b.png", 2)),
                "clerk", "1.5", "2.5", "group", "notes", "invoice", true, "ORD-1", null),
                TokenSaleTransactionRequest.CREATOR);
        // Both products come back in their order, the second with its price of 100.
        assertEquals(2, back.getProducts().size());
        assertEquals(100, back.getProducts().get(1).getPrice());
        assertEquals("token", back.getTokenIdentifier());
        // The last constructor argument was null and must come back null rather than false.
        assertNull(back.isCompleted());
    }

    @Test
    public void transactionResponseComesBackWhole() {
        TransactionResponse back = roundTrip(new TransactionResponse(350, "auth", "7", "inv",
                "group", "client", "clerk", "seq", POSEntryMode.Keyed,
                CardVerificationMethod.Signature, "****1111", "12/28", 20,
                new Amount("USD", 350), new TokenResponseParameters("ref", "token"), "guid"),
                TransactionResponse.CREATOR);
        assertEquals("7", back.getTransactionId());
        assertEquals(CardVerificationMethod.Signature, back.getCardVerificationMethod());
        assertEquals(350, back.getSubmittedAmount().getTotal());
        // The shorter constructor leaves the entry mode null, and a round trip must keep it null.
        assertNull(roundTrip(new TransactionResponse(350, "auth", "7", "inv", "group", "client",
                "clerk", "seq", null, null), TransactionResponse.CREATOR).getPosEntryMode());
    }
}
