/*
 * Parcelable argument that holds a payment, a credit order and a bank card together with three
 * amounts named cash, uzcard and duet. It does not extend the ArgCOPaymentMethod chain, so it
 * writes all six fields itself: the three beans as JSON strings through their JSON_ADAPTERs, and
 * the amounts as plain decimal strings.
 */
package uz.greenwhite.esavdo.ui.credit_order.pay.argument;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.esavdo.bean.COPayment;
import uz.greenwhite.esavdo.bean.CreditOrder;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgCODifferent implements Parcelable {

    public final COPayment coPayment;
    public final CreditOrder creditOrder;
    public final BankCard bankCard;
    public final BigDecimal cash;
    public final BigDecimal uzcard;
    public final BigDecimal duet;

    /**
     * Stores the references as given; none of the six values is checked here.
     */
    public ArgCODifferent(COPayment coPayment, CreditOrder creditOrder, BankCard bankCard,
                          BigDecimal cash, BigDecimal uzcard, BigDecimal duet) {
        this.coPayment = coPayment;
        this.creditOrder = creditOrder;
        this.bankCard = bankCard;
        this.cash = cash;
        this.uzcard = uzcard;
        this.duet = duet;
    }

    public ArgCODifferent(Parcel in) {
        coPayment = JsonInput.parse(in.readString(), COPayment.JSON_ADAPTER);
        creditOrder = JsonInput.parse(in.readString(), CreditOrder.JSON_ADAPTER);
        bankCard = JsonInput.parse(in.readString(), BankCard.JSON_ADAPTER);
        // The read order must mirror writeToParcel exactly; each amount is parsed back from its
        // plain-string form.
        cash = new BigDecimal(in.readString());
        uzcard = new BigDecimal(in.readString());
        duet= new BigDecimal(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(JsonOutput.stringify(coPayment, COPayment.JSON_ADAPTER));
        parcel.writeString(JsonOutput.stringify(creditOrder, CreditOrder.JSON_ADAPTER));
        parcel.writeString(JsonOutput.stringify(bankCard, BankCard.JSON_ADAPTER));
        // toPlainString keeps exponent notation out of the parcel, so 1E+3 is written as "1000";
        // all three amounts must be non-null, or this throws NullPointerException.
        parcel.writeString(cash.toPlainString());
        parcel.writeString(uzcard.toPlainString());
        parcel.writeString(duet.toPlainString());
    }

    public static final Parcelable.Creator<ArgCODifferent> CREATOR = new Parcelable.Creator<ArgCODifferent>() {
        @Override
        public ArgCODifferent createFromParcel(Parcel source) {
            return new ArgCODifferent(source);
        }

        @Override
        public ArgCODifferent[] newArray(int size) {
            return new ArgCODifferent[size];
        }
    };
}
