/*
 * Moves a CreditOrder between screens inside a Parcel by turning it into JSON with
 * CreditOrder.JSON_ADAPTER on write and parsing it back on read. writeToParcel and the Parcel
 * constructor must stay symmetric, because subclass fields are read straight after this one
 * string.
 */
package uz.greenwhite.esavdo.ui.credit_order.argument;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.CreditOrder;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

/**
 * Parcelable wrapper for one CreditOrder, carried as a single JSON string. It heads the
 * credit-order argument chain: subclasses (ArgCOPaymentMethod and below) call super(in) first and
 * append their own fields after this string.
 */
public class ArgCreditOrderDetail implements Parcelable {

    public final CreditOrder creditOrder;

    public ArgCreditOrderDetail(CreditOrder creditOrder) {
        this.creditOrder = creditOrder;
    }

    protected ArgCreditOrderDetail(Parcel in) {
        // Reads exactly one string, and a subclass that reads its own fields afterwards depends on
        // this being the first and only value written here.
        creditOrder = JsonInput.parse(in.readString(), CreditOrder.JSON_ADAPTER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(creditOrder, CreditOrder.JSON_ADAPTER));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    public static final Parcelable.Creator<ArgCreditOrderDetail> CREATOR = new Parcelable.Creator<ArgCreditOrderDetail>() {
        @Override
        public ArgCreditOrderDetail createFromParcel(Parcel in) {
            return new ArgCreditOrderDetail(in);
        }

        @Override
        public ArgCreditOrderDetail[] newArray(int size) {
            return new ArgCreditOrderDetail[size];
        }
    };
}
