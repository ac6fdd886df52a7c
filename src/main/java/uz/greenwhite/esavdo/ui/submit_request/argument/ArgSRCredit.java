/*
 * Adds the user's personal data to the base calculation arguments, as the first subclass built on
 * ArgSRUserData. The base fields are parceled first and the user data JSON last, matching the read
 * order in the Parcel constructor.
 */
package uz.greenwhite.esavdo.ui.submit_request.argument;

import android.os.Parcel;

import uz.greenwhite.esavdo.ui.submit_request.bean.SRUserData;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgSRCredit extends ArgSRUserData {

    public final SRUserData userData;

    /**
     * Copies the credit calculation, price and quantity out of the earlier argument instead of
     * keeping a reference to it.
     */
    public ArgSRCredit(SRUserData userData, ArgSRUserData argSRUserData) {
        super(argSRUserData.calcCredit, argSRUserData.price, argSRUserData.quant);
        this.userData = userData;
    }

    public ArgSRCredit(Parcel in) {
        super(in);
        userData = JsonInput.parse(in.readString(), SRUserData.JSON_ADAPTER);
    }

    public static final Creator<ArgSRCredit> CREATOR = new Creator<ArgSRCredit>() {
        @Override
        public ArgSRCredit createFromParcel(Parcel in) {
            return new ArgSRCredit(in);
        }

        @Override
        public ArgSRCredit[] newArray(int size) {
            return new ArgSRCredit[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(JsonOutput.stringify(userData, SRUserData.JSON_ADAPTER));
    }

    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
