/*
 * Carries a payment summary between screens as a Parcelable. It holds six amounts already turned
 * into display strings, the bonus ceiling, a card type, and exact totals for price and quantity.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types, because a Parcel stores no field names.
 */
package uz.greenwhite.esavdo.ui.arg;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class ArgPay implements Parcelable {
    public final String pay_price;
    public final String pay_deliver;
    public final String pay_service;
    public final String pay_preditog;
    public final String pay_bonus;
    public final String pay_total;
    public final  BigDecimal maxBonus;
    public final int cardType;
    public final BigDecimal bdTotalPrice;
    public final BigDecimal bdTotalQuant;
    public ArgPay(String pay_price,String pay_deliver,String pay_service,String pay_preditog,String pay_bonus,String pay_total,BigDecimal maxBonus,int cardType,BigDecimal bdTotalPrice,BigDecimal bdTotalQuant) {
        this.pay_price=pay_price;
        this.pay_deliver=pay_deliver;
        this.pay_service=pay_service;
        this.pay_preditog=pay_preditog;
        this.pay_bonus=pay_bonus;
        this.pay_total=pay_total;
        this.maxBonus=maxBonus;
        this.cardType=cardType;
        this.bdTotalPrice=bdTotalPrice;
        this.bdTotalQuant=bdTotalQuant;
    }

    protected ArgPay(Parcel in) {
        pay_price = in.readString();
        pay_deliver = in.readString();
        pay_service = in.readString();
        pay_preditog = in.readString();
        pay_bonus = in.readString();
        pay_total = in.readString();
        // BigDecimals travel as plain strings. toPlainString avoids exponent form, and new
        // BigDecimal(String) keeps the scale, so 1.50 comes back as 1.50, not 1.5.
        maxBonus = new BigDecimal(in.readString());
        cardType = in.readInt();
        bdTotalPrice= new BigDecimal(in.readString());
        bdTotalQuant= new BigDecimal(in.readString());
    }

    public static final Creator<ArgPay> CREATOR = new Creator<ArgPay>() {
        @Override
        public ArgPay createFromParcel(Parcel in) {
            return new ArgPay(in);
        }

        @Override
        public ArgPay[] newArray(int size) {
            return new ArgPay[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag mask is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All three BigDecimal fields must be non-null here, since toPlainString is called on
        // each. The string fields may be null, which Parcel writes and reads back as null.
        dest.writeString(pay_price);
        dest.writeString(pay_deliver);
        dest.writeString(pay_service);
        dest.writeString(pay_preditog);
        dest.writeString(pay_bonus);
        dest.writeString(pay_total);
        dest.writeString(maxBonus.toPlainString());
        dest.writeInt(cardType);
        dest.writeString(bdTotalPrice.toPlainString());
        dest.writeString(bdTotalQuant.toPlainString());
    }
}
