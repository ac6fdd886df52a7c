/*
 * Deepest argument in this chain: it adds a chosen BankCard to everything ArgCOBankCard carries,
 * so its parcel holds all of the parent's data first and then the card as JSON.
 */
package uz.greenwhite.esavdo.ui.credit_order.pay.argument;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgCOSRCard extends ArgCOBankCard {

    public final BankCard bankCard;

    public ArgCOSRCard(BankCard bankCard, ArgCOBankCard it) {
        // Passes on the given argument's shipping method, so the new object keeps all of its
        // fields and adds only the card.
        super(it.shipingMethod, it);
        this.bankCard = bankCard;
    }

    public ArgCOSRCard(Parcel in) {
        super(in);
        bankCard = JsonInput.parse(in.readString(), BankCard.JSON_ADAPTER);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(JsonOutput.stringify(bankCard, BankCard.JSON_ADAPTER));
    }

    public static final Parcelable.Creator<ArgCOSRCard> CREATOR = new Parcelable.Creator<ArgCOSRCard>() {
        @Override
        public ArgCOSRCard createFromParcel(Parcel source) {
            return new ArgCOSRCard(source);
        }

        @Override
        public ArgCOSRCard[] newArray(int size) {
            return new ArgCOSRCard[size];
        }
    };
}
