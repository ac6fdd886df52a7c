/*
 * Extends the ArgAccept argument with the chosen payment method and passes both as a Parcelable.
 * Its parcel has the ArgAccept layout followed by one JSON string for paymentMethod.
 */
package uz.greenwhite.esavdo.ui.checkout.credit.argument;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.PaymentMethod;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgAttachCard extends ArgAccept {

    public final PaymentMethod paymentMethod;

    public ArgAttachCard(PaymentMethod paymentMethod, ArgAccept argAccept) {
        // argAccept supplies the innNumber and also serves as the ArgInn whose card, cartType,
        // hasRecipient and maxSum are copied, so all five inherited values come from it.
        super(argAccept.innNumber, argAccept);

        this.paymentMethod = paymentMethod;
    }

    public ArgAttachCard(Parcel source) {
        super(source);
        this.paymentMethod = JsonInput.parse(source.readString(), PaymentMethod.JSON_ADAPTER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(JsonOutput.stringify(paymentMethod, PaymentMethod.JSON_ADAPTER));
    }

    public static final Parcelable.Creator<ArgAttachCard> CREATOR = new Parcelable.Creator<ArgAttachCard>() {
        public ArgAttachCard createFromParcel(Parcel source) {
            return new ArgAttachCard(source);
        }

        public ArgAttachCard[] newArray(int size) {
            return new ArgAttachCard[size];
        }
    };

}
