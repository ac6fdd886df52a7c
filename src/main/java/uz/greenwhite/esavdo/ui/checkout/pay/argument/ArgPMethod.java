/*
 * Adds the chosen delivery method on top of an ArgDMethod, copying its address and every inherited
 * field, so one object gathers the choices made so far in checkout.
 */
package uz.greenwhite.esavdo.ui.checkout.pay.argument;

import android.os.Parcel;

import uz.greenwhite.esavdo.bean.DeliveryMethod;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgPMethod extends ArgDMethod {
    public final DeliveryMethod deliverMethod;

    public ArgPMethod(DeliveryMethod deliverMethod, ArgDMethod method) {
        super(method.address, method);
        this.deliverMethod = deliverMethod;
    }

    public ArgPMethod(Parcel in) {
        super(in);
        // The delivery method is the last value in this class's parcel layout, and subclasses such
        // as ArgBankPaycard read their own field only after this line.
        deliverMethod = JsonInput.parse(in.readString(), DeliveryMethod.JSON_ADAPTER);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(JsonOutput.stringify(deliverMethod, DeliveryMethod.JSON_ADAPTER));
    }

    public static final Creator<ArgPMethod> CREATOR = new Creator<ArgPMethod>() {
        @Override public ArgPMethod createFromParcel(Parcel in) {
            return new ArgPMethod(in);
        }

        @Override public ArgPMethod[] newArray(int size) {
            return new ArgPMethod[size];
        }
    };
}
