/*
 * Carries one Address between Android components by writing it into a Parcel as a single JSON
 * string through Address.JSON_ADAPTER and parsing it back with the same adapter. The Address
 * itself therefore never has to be Parcelable, and the public constructor offers a blank Address
 * as the fallback for a missing one.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.util.Util;

public class ArgAddress implements Parcelable {

    public final Address address;

    public ArgAddress(Address address) {
        // The blank Address of seven empty strings is the fallback handed to Util.nvl; it is built
        // on every call, even when address is given.
        this.address = Util.nvl(address, new Address("", "", "", "", "", "", ""));
    }


    protected ArgAddress(Parcel in) {
        address = JsonInput.parse(in.readString(), Address.JSON_ADAPTER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(address, Address.JSON_ADAPTER));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArgAddress> CREATOR = new Parcelable.Creator<ArgAddress>() {
        @Override
        public ArgAddress createFromParcel(Parcel in) {
            return new ArgAddress(in);
        }

        @Override
        public ArgAddress[] newArray(int size) {
            return new ArgAddress[size];
        }
    };
}
