/*
 * Holds the cards, payment method, innNumber, recipient flag, bank card and guarantor card as a
 * Parcelable. Object fields become JSON strings through each bean's adapter and the flag becomes
 * "1" or "0", so each value fills one string slot in the parcel. The Parcel constructor reads the
 * six slots in the order writeToParcel writes them. ArgCheckoutCredit appends its own slot after
 * these, so inserting or reordering a slot here shifts every later read.
 */
package uz.greenwhite.esavdo.ui.checkout.credit.argument;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.esavdo.bean.GuarantCard;
import uz.greenwhite.esavdo.bean.PaymentMethod;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgAddress implements Parcelable {

    public final MyArray<Card> card;
    public final PaymentMethod paymentMethod;
    public final String innNumber;
    public final boolean hasRecipient;
    public final BankCard bankCard;
    public final GuarantCard guarantCard;

    public ArgAddress(MyArray<Card> card, PaymentMethod paymentMethod, String innNumber, boolean hasRecipient, BankCard bankCard, GuarantCard guarantCard) {
        this.card = card;
        this.paymentMethod = paymentMethod;
        this.innNumber = innNumber;
        this.hasRecipient = hasRecipient;
        this.bankCard = bankCard;
        this.guarantCard = guarantCard;
    }

    public ArgAddress(Parcel source) {
        card = JsonInput.parse(source.readString(), Card.JSON_ADAPTER.toArray());
        paymentMethod = JsonInput.parse(source.readString(), PaymentMethod.JSON_ADAPTER);
        innNumber = source.readString();
        // Any string other than "1", including null, becomes false. A parcel written with true
        // holds "1" and so reads back as true.
        hasRecipient = "1".equals(source.readString());
        bankCard = JsonInput.parse(source.readString(), BankCard.JSON_ADAPTER);
        guarantCard = JsonInput.parse(source.readString(), GuarantCard.JSON_ADAPTER);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // card is a list, so the array form of the Card adapter is used here, and the constructor
        // must parse with that same array adapter.
        dest.writeString(JsonOutput.stringify(card, Card.JSON_ADAPTER.toArray()));
        dest.writeString(JsonOutput.stringify(paymentMethod, PaymentMethod.JSON_ADAPTER));
        dest.writeString(innNumber);
        dest.writeString(hasRecipient ? "1" : "0");
        dest.writeString(JsonOutput.stringify(bankCard, BankCard.JSON_ADAPTER));
        dest.writeString(JsonOutput.stringify(guarantCard, GuarantCard.JSON_ADAPTER));
    }

    public static final Parcelable.Creator<ArgAddress> CREATOR = new Parcelable.Creator<ArgAddress>() {
        public ArgAddress createFromParcel(Parcel source) {
            return new ArgAddress(source);
        }

        public ArgAddress[] newArray(int size) {
            return new ArgAddress[size];
        }
    };
}
