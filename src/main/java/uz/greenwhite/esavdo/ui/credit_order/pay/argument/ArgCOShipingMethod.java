/*
 * Parcelable argument that adds an integer payment method to the credit order and payment
 * inherited from ArgCOPaymentMethod; ArgCOBankCard builds on it.
 */
package uz.greenwhite.esavdo.ui.credit_order.pay.argument;

import android.os.Parcel;
import android.os.Parcelable;

public class ArgCOShipingMethod extends ArgCOPaymentMethod {

    public final int paymentMethod;

    /**
     * Rebuilds the parent from the given argument's credit order and payment, then sets the
     * payment method from the caller.
     */
    public ArgCOShipingMethod(int paymentMethod, ArgCOPaymentMethod it) {
        super(it.creditOrder, it.coPayment);
        this.paymentMethod = paymentMethod;
    }

    public ArgCOShipingMethod(Parcel in) {
        super(in);
        paymentMethod = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written last, so the Parcel constructor reads it last too.
        out.writeInt(this.paymentMethod);
    }

    public static final Parcelable.Creator<ArgCOShipingMethod> CREATOR = new Parcelable.Creator<ArgCOShipingMethod>() {
        @Override
        public ArgCOShipingMethod createFromParcel(Parcel source) {
            return new ArgCOShipingMethod(source);
        }

        @Override
        public ArgCOShipingMethod[] newArray(int size) {
            return new ArgCOShipingMethod[size];
        }
    };
}
