/*
 * Parcelable argument that adds an integer payment method to the credit order and payment
 * inherited from ArgCOPaymentMethod; its fields and parcel layout match ArgCOShipingMethod, but it
 * is a separate type.
 */
package uz.greenwhite.esavdo.ui.credit_order.pay.argument;

import android.os.Parcel;
import android.os.Parcelable;

public class ArgCOConfirm extends ArgCOPaymentMethod {

    public final int paymentMethod;

    /**
     * Only the credit order and payment are taken from it; the payment method comes from the
     * caller.
     */
    public ArgCOConfirm(int paymentMethod, ArgCOPaymentMethod it) {
        super(it.creditOrder, it.coPayment);
        this.paymentMethod = paymentMethod;
    }

    public ArgCOConfirm(Parcel in) {
        super(in);
        paymentMethod = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.paymentMethod);
    }

    public static final Parcelable.Creator<ArgCOConfirm> CREATOR = new Parcelable.Creator<ArgCOConfirm>() {
        @Override
        public ArgCOConfirm createFromParcel(Parcel source) {
            return new ArgCOConfirm(source);
        }

        @Override
        public ArgCOConfirm[] newArray(int size) {
            return new ArgCOConfirm[size];
        }
    };
}
