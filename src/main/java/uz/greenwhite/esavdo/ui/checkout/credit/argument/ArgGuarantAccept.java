/*
 * Adds a GuarantUser to the ArgGuarantor values and passes them as a Parcelable. In the parcel the
 * five ArgGuarantor slots come first and the guarantUser JSON string comes last. super(source)
 * must run before the guarantUser read so that the read lands on that last slot.
 */
package uz.greenwhite.esavdo.ui.checkout.credit.argument;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.GuarantUser;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgGuarantAccept extends ArgGuarantor {

    public final GuarantUser guarantUser;

    /**
     * All five ArgGuarantor fields are copied from argGuarantor; guarantUser is the only new value.
     */
    public ArgGuarantAccept(GuarantUser guarantUser, ArgGuarantor argGuarantor) {
        super(argGuarantor.card, argGuarantor.paymentMethod, argGuarantor.innNumber, argGuarantor.hasRecipient, argGuarantor.bankCard);

        this.guarantUser = guarantUser;
    }

    public ArgGuarantAccept(Parcel source) {
        super(source);
        // The string is parsed with GuarantUser.JSON_ADAPTER, the same adapter writeToParcel uses
        // to produce it.
        this.guarantUser = JsonInput.parse(source.readString(), GuarantUser.JSON_ADAPTER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(JsonOutput.stringify(guarantUser, GuarantUser.JSON_ADAPTER));
    }

    /**
     * Has its own CREATOR so that unparcelling rebuilds this class and reads guarantUser, not only
     * the parent fields.
     */
    public static final Parcelable.Creator<ArgGuarantAccept> CREATOR = new Parcelable.Creator<ArgGuarantAccept>() {
        public ArgGuarantAccept createFromParcel(Parcel source) {
            return new ArgGuarantAccept(source);
        }

        public ArgGuarantAccept[] newArray(int size) {
            return new ArgGuarantAccept[size];
        }
    };
}
