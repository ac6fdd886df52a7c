/*
 * Base of the checkout argument chain: holds the cart cards, cart type, bonus ceiling and ArgPay
 * payload, and defines the first part of the parcel layout that every subclass extends. Subclasses
 * call super(in) and super.writeToParcel first and then append their own field, so reads and
 * writes must stay in this fixed order.
 */
package uz.greenwhite.esavdo.ui.checkout.pay.argument;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.ui.arg.ArgPay;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgPayDeliver implements Parcelable {
    public final MyArray<Card> card;
    public final int cartType;
    public final BigDecimal maxBonus;
    public final ArgPay argPay;

    public ArgPayDeliver(MyArray<Card> card, int cartType, BigDecimal maxBonus, ArgPay argPay) {
        this.card = card;
        this.cartType = cartType;
        this.maxBonus = maxBonus;
        this.argPay = argPay;
    }


    /**
     * Protected so that subclasses can keep reading from the same Parcel after these four values;
     * CREATOR also uses it for plain ArgPayDeliver objects.
     */
    protected ArgPayDeliver(Parcel in) {
        card = JsonInput.parse(in.readString(), Card.JSON_ADAPTER.toArray());
        cartType = in.readInt();
        maxBonus = new BigDecimal(in.readString());

        argPay = in.readParcelable(ArgPay.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(card, Card.JSON_ADAPTER.toArray()));
        dest.writeInt(cartType);
        // Plain decimal text keeps the value parseable by new BigDecimal in the reading
        // constructor.
        dest.writeString(maxBonus.toPlainString());

        dest.writeParcelable(argPay, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ArgPayDeliver> CREATOR = new Creator<ArgPayDeliver>() {
        @Override
        public ArgPayDeliver createFromParcel(Parcel in) {
            return new ArgPayDeliver(in);
        }

        @Override
        public ArgPayDeliver[] newArray(int size) {
            return new ArgPayDeliver[size];
        }
    };
}
