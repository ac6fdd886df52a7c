/*
 * Adds an address to the step data of ArgSRAddress. Writing puts the inherited data first and then
 * the address as JSON, and reading follows the same order.
 */
package uz.greenwhite.esavdo.ui.submit_request.argument;

import android.os.Parcel;

import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgSRInn extends ArgSRAddress {

    public final Address address;

    /**
     * Reuses the previous bank card, so the parent constructor copies it along with all earlier
     * fields.
     */
    public ArgSRInn(Address address, ArgSRAddress argSRAddress) {
        super(argSRAddress.bankCard, argSRAddress);
        this.address = address;
    }

    public ArgSRInn(Parcel in) {
        super(in);
        address = JsonInput.parse(in.readString(), Address.JSON_ADAPTER);
    }

    public static final Creator<ArgSRInn> CREATOR = new Creator<ArgSRInn>() {
        @Override
        public ArgSRInn createFromParcel(Parcel in) {
            return new ArgSRInn(in);
        }

        @Override
        public ArgSRInn[] newArray(int size) {
            return new ArgSRInn[size];
        }
    };

    /**
     * ArgSRGuarantor appends its INN right after this string. Inserting anything here would shift
     * every later read.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(JsonOutput.stringify(address, Address.JSON_ADAPTER));
    }
}
