/*
 * Adds the chosen payment method to everything an ArgPMethod already holds, so the growing set of
 * checkout choices can be passed to the next screen as one Parcelable.
 */
package uz.greenwhite.esavdo.ui.checkout.pay.argument;

import android.os.Parcel;

import uz.greenwhite.esavdo.bean.PaymentMethod;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgBankPaycard extends ArgPMethod {

    public PaymentMethod paymentMethod;

    public ArgBankPaycard(PaymentMethod paymentMethod, ArgPMethod method) {
        super(method.deliverMethod, method);
        this.paymentMethod = paymentMethod;
    }

    public ArgBankPaycard(Parcel in) {
        super(in);
        // This read must come after super(in) has consumed the parent fields, because
        // writeToParcel appends the payment method as JSON after the parent's own output.
        paymentMethod = JsonInput.parse(in.readString(), PaymentMethod.JSON_ADAPTER);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(JsonOutput.stringify(paymentMethod, PaymentMethod.JSON_ADAPTER));
    }

    public static final Creator<ArgBankPaycard> CREATOR = new Creator<ArgBankPaycard>() {
        @Override public ArgBankPaycard createFromParcel(Parcel in) {
            return new ArgBankPaycard(in);
        }

        @Override public ArgBankPaycard[] newArray(int size) {
            return new ArgBankPaycard[size];
        }
    };
}
