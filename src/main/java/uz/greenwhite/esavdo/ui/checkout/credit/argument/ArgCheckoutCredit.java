/*
 * Adds an Address to an ArgAddress and passes all seven values as a Parcelable. The parent's six
 * string slots come first and the address comes last, as JSON from Address.JSON_ADAPTER. Reading
 * must therefore call super(source) before it parses the address.
 */
package uz.greenwhite.esavdo.ui.checkout.credit.argument;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgCheckoutCredit extends ArgAddress {

    public final Address address;

    public ArgCheckoutCredit(Address address, ArgAddress oldargs) {
        // All six inherited values are taken from oldargs, so only the address differs from the
        // argument it was built from.
        super(oldargs.card, oldargs.paymentMethod, oldargs.innNumber, oldargs.hasRecipient, oldargs.bankCard, oldargs.guarantCard);

        this.address = address;
    }

    public ArgCheckoutCredit(Parcel source) {
        super(source);
        this.address = JsonInput.parse(source.readString(), Address.JSON_ADAPTER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(JsonOutput.stringify(address, Address.JSON_ADAPTER));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArgCheckoutCredit> CREATOR = new Parcelable.Creator<ArgCheckoutCredit>() {
        public ArgCheckoutCredit createFromParcel(Parcel source) {
            return new ArgCheckoutCredit(source);
        }

        public ArgCheckoutCredit[] newArray(int size) {
            return new ArgCheckoutCredit[size];
        }
    };
}
