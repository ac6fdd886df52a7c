/*
 * Root of the credit-order payment argument chain: it adds a COPayment to the credit order held by
 * ArgCreditOrderDetail. ArgCOShipingMethod and ArgCOConfirm extend it, and both call super first
 * in their Parcel constructor and in writeToParcel, so each level's fields sit after its parent's
 * in the parcel.
 */
package uz.greenwhite.esavdo.ui.credit_order.pay.argument;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.COPayment;
import uz.greenwhite.esavdo.bean.CreditOrder;
import uz.greenwhite.esavdo.ui.credit_order.argument.ArgCreditOrderDetail;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgCOPaymentMethod extends ArgCreditOrderDetail {

    public final COPayment coPayment;

    public ArgCOPaymentMethod(CreditOrder creditOrder, COPayment coPayment) {
        super(creditOrder);
        this.coPayment = coPayment;
    }

    public ArgCOPaymentMethod(Parcel in) {
        super(in);
        // The payment is read as a JSON string right after the parent's fields, matching the order
        // in writeToParcel.
        coPayment = JsonInput.parse(in.readString(), COPayment.JSON_ADAPTER);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(JsonOutput.stringify(coPayment, COPayment.JSON_ADAPTER));
    }

    public static final Parcelable.Creator<ArgCOPaymentMethod> CREATOR = new Parcelable.Creator<ArgCOPaymentMethod>() {
        @Override
        public ArgCOPaymentMethod createFromParcel(Parcel source) {
            return new ArgCOPaymentMethod(source);
        }

        @Override
        public ArgCOPaymentMethod[] newArray(int size) {
            return new ArgCOPaymentMethod[size];
        }
    };
}
