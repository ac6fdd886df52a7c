/*
 * Extends the chain of submit-request step arguments with the bank card the user chose, on top of
 * everything ArgSRBankCard carries. Parceling appends the card as JSON after all inherited fields.
 * The Parcel constructor reads it back at that same position, so both sides must keep the super
 * call first.
 */
package uz.greenwhite.esavdo.ui.submit_request.argument;

import android.os.Parcel;

import uz.greenwhite.esavdo.ui.submit_request.bean.SRBankCard;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgSRAddress extends ArgSRBankCard {

    public final SRBankCard bankCard;

    /**
     * The payment method comes from the previous step's argument, and every earlier field is
     * copied through the super constructors.
     */
    public ArgSRAddress(SRBankCard bankCard, ArgSRBankCard argSRBankCard) {
        super(argSRBankCard.paymentMethod, argSRBankCard);
        this.bankCard = bankCard;
    }

    public ArgSRAddress(Parcel in) {
        super(in);
        bankCard = JsonInput.parse(in.readString(), SRBankCard.JSON_ADAPTER);
    }

    public static final Creator<ArgSRAddress> CREATOR = new Creator<ArgSRAddress>() {
        @Override
        public ArgSRAddress createFromParcel(Parcel in) {
            return new ArgSRAddress(in);
        }

        @Override
        public ArgSRAddress[] newArray(int size) {
            return new ArgSRAddress[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(JsonOutput.stringify(bankCard, SRBankCard.JSON_ADAPTER));
    }
}
