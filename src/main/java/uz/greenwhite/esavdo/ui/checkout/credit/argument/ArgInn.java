/*
 * Carries the cards, a cartType number, a recipient flag and a maximum sum as a Parcelable, and
 * ArgAccept and ArgAttachCard build on it. In order, the slots are the card list as JSON, cartType
 * as an int, the flag as "1" or "0" and maxSum as a plain decimal string.
 */
package uz.greenwhite.esavdo.ui.checkout.credit.argument;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgInn implements Parcelable {

    public final MyArray<Card> card;
    public final int cartType;
    public final boolean hasRecipient;
    public final BigDecimal maxSum;

    public ArgInn(MyArray<Card> card, int cartType, boolean hasRecipient, BigDecimal maxSum) {
        this.card = card;
        this.cartType = cartType;
        this.hasRecipient = hasRecipient;
        this.maxSum = maxSum;
    }

    public ArgInn(Parcel source) {
        card = JsonInput.parse(source.readString(), Card.JSON_ADAPTER.toArray());
        cartType = source.readInt();
        hasRecipient = "1".equals(source.readString());
        // The text from toPlainString parses back to the same numeric value. For example, 1E+3 is
        // written as "1000" and read back as 1000.
        maxSum = new BigDecimal(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(card, Card.JSON_ADAPTER.toArray()));
        dest.writeInt(cartType);
        dest.writeString(hasRecipient ? "1" : "0");
        // maxSum is dereferenced here, so a null maxSum throws NullPointerException when the
        // object is parcelled.
        dest.writeString(maxSum.toPlainString());
    }

    public static final Parcelable.Creator<ArgInn> CREATOR = new Parcelable.Creator<ArgInn>() {
        public ArgInn createFromParcel(Parcel source) {
            return new ArgInn(source);
        }

        public ArgInn[] newArray(int size) {
            return new ArgInn[size];
        }
    };
}
