/*
 * Carries an ArgInn's values plus an innNumber between screens as a Parcelable. In the parcel the
 * ArgInn fields come first and innNumber comes last, so the Parcel constructor and writeToParcel
 * must keep that order.
 */
package uz.greenwhite.esavdo.ui.checkout.credit.argument;

import android.os.Parcel;
import android.os.Parcelable;

public class ArgAccept extends ArgInn {

    public final String innNumber;

    /**
     * Builds the next argument from the previous one by taking over its four fields and adding
     * innNumber.
     */
    public ArgAccept(String innNumber, ArgInn argInn) {
        super(argInn.card, argInn.cartType, argInn.hasRecipient, argInn.maxSum);
        this.innNumber = innNumber;
    }

    public ArgAccept(Parcel source) {
        super(source);
        innNumber = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(innNumber);
    }

    public static final Parcelable.Creator<ArgAccept> CREATOR = new Parcelable.Creator<ArgAccept>() {
        public ArgAccept createFromParcel(Parcel source) {
            return new ArgAccept(source);
        }

        public ArgAccept[] newArray(int size) {
            return new ArgAccept[size];
        }
    };
}
