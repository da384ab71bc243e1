/*
 * Parcelable carrier for three amount strings, price, cost and count. It does no parsing or
 * checking of their contents.
 */
package org.telegram.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class Amount  implements Parcelable {
    public String price;
    public String cost;
    public String count;
    public Amount() {
    }

    /**
     * Reads in the same order writeToParcel writes. PaymentInfo calls this directly to read an
     * Amount that is written inline in its own parcel.
     */
    protected Amount(Parcel in) {
        price = in.readString();
        cost = in.readString();
        count = in.readString();
    }

    public static final Creator<Amount> CREATOR = new Creator<Amount>() {
        @Override
        public Amount createFromParcel(Parcel in) {
            return new Amount(in);
        }

        @Override
        public Amount[] newArray(int size) {
            return new Amount[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(price);
        parcel.writeString(cost);
        parcel.writeString(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
