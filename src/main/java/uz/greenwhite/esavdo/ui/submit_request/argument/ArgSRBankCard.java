/*
 * Adds the chosen payment method to the accumulated arguments of ArgSRUserAccept. It writes its
 * field as JSON right after the parent's data and reads it back in the same order. Its parcel
 * layout is therefore the parent's layout plus one string.
 */
package uz.greenwhite.esavdo.ui.submit_request.argument;

import android.os.Parcel;

import uz.greenwhite.esavdo.bean.PaymentMethod;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgSRBankCard extends ArgSRUserAccept {

    public final PaymentMethod paymentMethod;

    /**
     * Reuses the previous argument's credit, and the super chain rebuilds every earlier field from
     * it.
     */
    public ArgSRBankCard(PaymentMethod paymentMethod, ArgSRUserAccept argSRUserAccept) {
        super(argSRUserAccept.credit, argSRUserAccept);
        this.paymentMethod = paymentMethod;
    }

    public ArgSRBankCard(Parcel in) {
        super(in);
        paymentMethod = JsonInput.parse(in.readString(), PaymentMethod.JSON_ADAPTER);
    }

    /**
     * Each subclass declares its own CREATOR, so unparceling produces this exact type rather than
     * the parent's.
     */
    public static final Creator<ArgSRBankCard> CREATOR = new Creator<ArgSRBankCard>() {
        @Override
        public ArgSRBankCard createFromParcel(Parcel in) {
            return new ArgSRBankCard(in);
        }

        @Override
        public ArgSRBankCard[] newArray(int size) {
            return new ArgSRBankCard[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(JsonOutput.stringify(paymentMethod, PaymentMethod.JSON_ADAPTER));
    }
}
