/*
 * Round-trips a PaymentInfo through a Parcel and checks every field, once with an Amount and once
 * without.
 */
package org.telegram.pay;

import android.os.Parcel;

import org.junit.Test;
import org.telegram.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class PaymentInfoTest extends AppTestCase {

    private static PaymentInfo roundTrip(PaymentInfo info) {
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must go back to 0 before the CREATOR
        // reads.
        parcel.setDataPosition(0);
        PaymentInfo read = PaymentInfo.CREATOR.createFromParcel(parcel);
        // recycle returns the Parcel to the pool, so it must not be used after this point.
        parcel.recycle();
        return read;
    }

    @Test
    public void payment_and_amount_survive_a_parcel_and_a_missing_amount_reads_empty() {
        PaymentInfo info = new PaymentInfo();
        info.id = "1";
        info.sub_id = "2";
        info.paytype = "alipay";
        info.title = "Code";
        info.description = "One";
        info.token = "tok";
        info.amount = new Amount();
        info.amount.price = "9.90";
        info.amount.count = "1";
        PaymentInfo read = roundTrip(info);
        assertEquals("1 2 alipay Code One tok", read.id + " " + read.sub_id + " " + read.paytype + " " + read.title + " " + read.description + " " + read.token);
        assertEquals("9.90", read.amount.price);
        // cost was never set, so it reads back null.
        assertNull(read.amount.cost);
        assertEquals("1", read.amount.count);

        info.amount = null;
        read = roundTrip(info);
        // A null amount reads back as an empty Amount rather than null, and the token still reads
        // correctly beside it.
        assertNotNull(read.amount);
        assertNull(read.amount.price);
        assertEquals("tok", read.token);
    }
}
