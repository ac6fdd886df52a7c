/*
 * Adds a chosen credit to the user data and calculation held by ArgSRCredit. Parceling appends the
 * credit JSON after the inherited fields, and reading parses it once super(in) returns.
 */
package uz.greenwhite.esavdo.ui.submit_request.argument;

import android.os.Parcel;

import uz.greenwhite.esavdo.bean.Credit;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgSRUserAccept extends ArgSRCredit {

    /**
     * Kept apart from the inherited calcCredit, because each is set from its own constructor
     * argument and they may differ.
     */
    public final Credit credit;

    /**
     * Passes the earlier user data and the earlier argument itself. That argument is an
     * ArgSRUserData, so its calculation, price and quantity are copied too.
     */
    public ArgSRUserAccept(Credit credit, ArgSRCredit argSRCredit) {
        super(argSRCredit.userData, argSRCredit);
        this.credit = credit;
    }

    public ArgSRUserAccept(Parcel in) {
        super(in);
        credit = JsonInput.parse(in.readString(), Credit.JSON_ADAPTER);
    }

    public static final Creator<ArgSRUserAccept> CREATOR = new Creator<ArgSRUserAccept>() {
        @Override
        public ArgSRUserAccept createFromParcel(Parcel in) {
            return new ArgSRUserAccept(in);
        }

        @Override
        public ArgSRUserAccept[] newArray(int size) {
            return new ArgSRUserAccept[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(JsonOutput.stringify(credit, Credit.JSON_ADAPTER));
    }
}
