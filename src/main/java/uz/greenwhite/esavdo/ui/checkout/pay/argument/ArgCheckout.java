/*
 * Holds the full set of checkout choices as one immutable Parcelable for the next screen: cart
 * cards, address, delivery and payment method, bank card, card type, bonus ceiling and the ArgPay
 * payload. Bean fields travel through the parcel as JSON strings produced by their JSON adapters.
 * cardType is a plain int, and argPay is nested as its own Parcelable. The constructor that reads
 * a Parcel must consume values in exactly the order writeToParcel emits them.
 */
package uz.greenwhite.esavdo.ui.checkout.pay.argument;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.esavdo.bean.DeliveryMethod;
import uz.greenwhite.esavdo.bean.PaymentMethod;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.ui.arg.ArgPay;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgCheckout implements Parcelable {
    public final MyArray<Card> card;
    public final Address address;
    public final DeliveryMethod deliveryMethod;
    public final PaymentMethod paymentMethod;
    public final BankCard bankCard;
    public final BigDecimal maxBonus;
    public final int cardType;

    public final ArgPay argPay;

    public ArgCheckout(MyArray<Card> card, Address address, DeliveryMethod deliveryMethod,
                        PaymentMethod paymentMethod, BankCard bankCard, int cardType,
                        BigDecimal maxBonus, ArgPay argPay)
    {
        this.card = card;
        this.address = address;
        this.deliveryMethod = deliveryMethod;
        this.paymentMethod = paymentMethod;
        this.bankCard = bankCard;
        this.cardType = cardType;
        this.maxBonus = maxBonus;
        this.argPay = argPay;
    }

    public ArgCheckout(MyArray<Card> card, Address address, DeliveryMethod deliveryMethod, PaymentMethod paymentMethod,
                       int cardType, BigDecimal maxBonus, ArgPay argPay) {
        // Used when no bank card has been chosen; BankCard.DEFAULT fills the bankCard field so
        // that callers without a card still pass a value.
        this(card, address, deliveryMethod, paymentMethod, BankCard.DEFAULT, cardType, maxBonus, argPay);
    }

    public ArgCheckout(Parcel in) {
        card = JsonInput.parse(in.readString(), Card.JSON_ADAPTER.toArray());
        address = JsonInput.parse(in.readString(), Address.JSON_ADAPTER);
        deliveryMethod = JsonInput.parse(in.readString(), DeliveryMethod.JSON_ADAPTER);
        paymentMethod = JsonInput.parse(in.readString(), PaymentMethod.JSON_ADAPTER);
        bankCard = JsonInput.parse(in.readString(), BankCard.JSON_ADAPTER);
        cardType = in.readInt();
        // maxBonus is rebuilt from the plain decimal text written by toPlainString; for example, a
        // value of 1E+3 is written as 1000 and parsed back to the same amount.
        maxBonus = new BigDecimal(in.readString());

        // ArgPay's class loader lets readParcelable find the nested object's class, and this read
        // stays last because argPay is written last.
        argPay = in.readParcelable(ArgPay.class.getClassLoader());
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(card, Card.JSON_ADAPTER.toArray()));
        dest.writeString(JsonOutput.stringify(address, Address.JSON_ADAPTER));
        dest.writeString(JsonOutput.stringify(deliveryMethod, DeliveryMethod.JSON_ADAPTER));
        dest.writeString(JsonOutput.stringify(paymentMethod, PaymentMethod.JSON_ADAPTER));
        dest.writeString(JsonOutput.stringify(bankCard, BankCard.JSON_ADAPTER));
        dest.writeInt(cardType);
        // maxBonus must be non-null here, since toPlainString is called on it directly.
        dest.writeString(maxBonus.toPlainString());

        dest.writeParcelable(argPay, flags);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Creator<ArgCheckout> CREATOR = new Creator<ArgCheckout>() {
        @Override public ArgCheckout createFromParcel(Parcel in) {
            return new ArgCheckout(in);
        }

        @Override public ArgCheckout[] newArray(int size) {
            return new ArgCheckout[size];
        }
    };
}
