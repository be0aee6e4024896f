/*
 * Parcelable sale line: writeToParcel writes name, price, description, image and quantity, and the
 * Parcel constructor reads them back in the same order. A field added to one must go at the same
 * position in the other, or every later field is read from the wrong slot. CREATOR is what Android
 * calls to rebuild one or make an array.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a sale; the price is in the amount's units.
 */
public class Product implements Parcelable {

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel parcel) {
            return new Product(parcel);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    private final String name;
    private final int price;
    private final String description;
    private final String image;
    private final int quantity;

    public Product(String name, int price, String description, String image, int quantity) {
        this.name = name;
        this.price = price;
        this.description = description;
        this.image = image;
        this.quantity = quantity;
    }

    protected Product(Parcel in) {
        name = in.readString();
        price = in.readInt();
        description = in.readString();
        image = in.readString();
        quantity = in.readInt();
    }

    /**
     * Returns the stored price alone; it is not multiplied by quantity.
     */
    public int getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so there are no special contents to
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(price);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeInt(quantity);
    }
}
