/*
 * Root of the chain of submit-request step arguments. It holds a credit calculation plus price and
 * quantity strings and defines the first three entries of the parcel layout that every subclass
 * extends. Subclasses hand their Parcel to this constructor first, so these three strings are
 * always read before any subclass field.
 */
package uz.greenwhite.esavdo.ui.submit_request.argument;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import uz.greenwhite.esavdo.bean.Credit;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgSRUserData implements Parcelable {

    public final Credit calcCredit;
    public final String price;
    public final String quant;

    public ArgSRUserData(Credit calcCredit, String price, String quant) {
        this.calcCredit = calcCredit;
        this.price = price;
        this.quant = quant;
    }

    /**
     * Starts with Credit.DEFAULT and empty price and quantity, so isCalc then depends only on the
     * id of Credit.DEFAULT.
     */
    public ArgSRUserData() {
        this(Credit.DEFAULT, "", "");
    }

    /**
     * True only when the credit's id is non-empty; TextUtils.isEmpty treats null and "" alike as
     * empty. This requires calcCredit itself to be non-null.
     */
    public boolean isCalc() {
        return !TextUtils.isEmpty(calcCredit.id);
    }

    /**
     * Protected, so outside the package it is reached only through subclasses or CREATOR. The read
     * order must match writeToParcel exactly.
     */
    protected ArgSRUserData(Parcel in) {
        calcCredit = JsonInput.parse(in.readString(), Credit.JSON_ADAPTER);
        price = in.readString();
        quant = in.readString();
    }

    public static final Creator<ArgSRUserData> CREATOR = new Creator<ArgSRUserData>() {
        @Override
        public ArgSRUserData createFromParcel(Parcel in) {
            return new ArgSRUserData(in);
        }

        @Override
        public ArgSRUserData[] newArray(int size) {
            return new ArgSRUserData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(JsonOutput.stringify(calcCredit, Credit.JSON_ADAPTER));
        out.writeString(price);
        out.writeString(quant);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
