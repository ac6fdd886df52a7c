/*
 * Extends the card, cart type, bonus and ArgPay data of an ArgPayDeliver with the delivery
 * address, forming the next link in the chain of Parcelable checkout arguments.
 */
package uz.greenwhite.esavdo.ui.checkout.pay.argument;

import android.os.Parcel;

import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgDMethod extends ArgPayDeliver {

    public Address address;

    public ArgDMethod(Address address, ArgPayDeliver deliver) {
        super(deliver.card, deliver.cartType, deliver.maxBonus, deliver.argPay);
        this.address = address;
    }

    public ArgDMethod(Parcel in) {
        super(in);
        // This read comes after the parent fields because writeToParcel appends the address only
        // after super has written its own values.
        address = JsonInput.parse(in.readString(), Address.JSON_ADAPTER);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(JsonOutput.stringify(address, Address.JSON_ADAPTER));
    }

    public static final Creator<ArgDMethod> CREATOR = new Creator<ArgDMethod>() {
        @Override public ArgDMethod createFromParcel(Parcel in) {
            return new ArgDMethod(in);
        }

        @Override public ArgDMethod[] newArray(int size) {
            return new ArgDMethod[size];
        }
    };
}
