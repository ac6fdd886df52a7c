/*
 * Ends the chain of step arguments by adding the guarantor user to everything ArgSRGuarantor
 * holds. Its parcel layout is the parent's fields followed by one JSON string. For that reason the
 * reading constructor must call super before it parses the guarantor.
 */
package uz.greenwhite.esavdo.ui.submit_request.argument;

import android.os.Parcel;

import uz.greenwhite.esavdo.bean.GuarantUser;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgSRGuarantAccept extends ArgSRGuarantor {

    public final GuarantUser gUser;

    /**
     * Takes the INN from the previous argument, and the super calls copy the rest of the chain
     * down to ArgSRUserData.
     */
    public ArgSRGuarantAccept(GuarantUser gUser, ArgSRGuarantor argSRGuarantor) {
        super(argSRGuarantor.innNumber, argSRGuarantor);
        this.gUser = gUser;
    }

    public ArgSRGuarantAccept(Parcel in) {
        super(in);
        gUser = JsonInput.parse(in.readString(), GuarantUser.JSON_ADAPTER);
    }

    public static final Creator<ArgSRGuarantAccept> CREATOR = new Creator<ArgSRGuarantAccept>() {
        @Override
        public ArgSRGuarantAccept createFromParcel(Parcel in) {
            return new ArgSRGuarantAccept(in);
        }

        @Override
        public ArgSRGuarantAccept[] newArray(int size) {
            return new ArgSRGuarantAccept[size];
        }
    };

    /**
     * The guarantor is appended last, after every inherited field, mirroring the read in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(JsonOutput.stringify(gUser, GuarantUser.JSON_ADAPTER));
    }
}
