/*
 * Parcelable description of a payment, holding ids, type, title, description, token and a nested
 * Amount. Its strings are written as id, sub_id, title, description, token, paytype, then Amount's
 * three strings. This differs from declaration order, and the reading constructor must keep it.
 */
package org.telegram.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentInfo implements Parcelable {
    public String id;
    public String sub_id;
    public String paytype;
    public String title;
    public String description;
    public Amount amount;
    public String token;
    public PaymentInfo() {
    }

    protected PaymentInfo(Parcel in) {
        id = in.readString();
        sub_id = in.readString();
        title = in.readString();
        description = in.readString();
        token = in.readString();
        paytype = in.readString();
        // The amount is read inline, so it always exists after reading, even if it was null before
        // writing.
        amount = new Amount(in);
    }

    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(sub_id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(token);
        parcel.writeString(paytype);
        // An empty Amount keeps the three strings the reader expects after paytype, and it leaves
        // this object's amount non-null afterwards.
        if (amount == null) {
            amount = new Amount();
        }
        amount.writeToParcel(parcel, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
