/*
 * Holds cards, payment method, innNumber, recipient flag and bank card as a Parcelable. Like
 * ArgAddress, it stores each object as a JSON string through its bean's adapter and the flag as
 * "1" or "0". It has no guarantor card slot, so its five-slot layout cannot be read as
 * ArgAddress's six-slot one. ArgGuarantAccept appends its own slot after these five, so the write
 * and read order here fixes where that subclass's data sits.
 */
package uz.greenwhite.esavdo.ui.checkout.credit.argument;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.esavdo.bean.PaymentMethod;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgGuarantor implements Parcelable {

    public final MyArray<Card> card;
    public final PaymentMethod paymentMethod;
    public final String innNumber;
    public final boolean hasRecipient;
    public final BankCard bankCard;

    public ArgGuarantor(MyArray<Card> card, PaymentMethod paymentMethod, String innNumber, boolean hasRecipient, BankCard bankCard) {
        this.card = card;
        this.paymentMethod = paymentMethod;
        this.innNumber = innNumber;
        this.hasRecipient = hasRecipient;
        this.bankCard = bankCard;
    }

    public ArgGuarantor(Parcel source) {
        card = JsonInput.parse(source.readString(), Card.JSON_ADAPTER.toArray());
        paymentMethod = JsonInput.parse(source.readString(), PaymentMethod.JSON_ADAPTER);
        innNumber = source.readString();
        // Only the exact string "1" gives true. writeToParcel writes "1" for true and "0" for
        // false, so a round trip keeps the value.
        hasRecipient = "1".equals(source.readString());
        bankCard = JsonInput.parse(source.readString(), BankCard.JSON_ADAPTER);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(card, Card.JSON_ADAPTER.toArray()));
        dest.writeString(JsonOutput.stringify(paymentMethod, PaymentMethod.JSON_ADAPTER));
        // innNumber is written as a raw string without JSON, and the constructor reads it back
        // with readString from the third slot.
        dest.writeString(innNumber);
        dest.writeString(hasRecipient ? "1" : "0");
        dest.writeString(JsonOutput.stringify(bankCard, BankCard.JSON_ADAPTER));
    }

    public static final Parcelable.Creator<ArgGuarantor> CREATOR = new Parcelable.Creator<ArgGuarantor>() {
        public ArgGuarantor createFromParcel(Parcel source) {
            return new ArgGuarantor(source);
        }

        public ArgGuarantor[] newArray(int size) {
            return new ArgGuarantor[size];
        }
    };
}
