/*
 * Parcelable argument that adds a chosen ShipingMethod to the credit order, payment and integer
 * payment method it inherits from ArgCOShipingMethod; ArgCOSRCard builds on it in turn.
 */
package uz.greenwhite.esavdo.ui.credit_order.pay.argument;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.ShipingMethod;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgCOBankCard extends ArgCOShipingMethod {

    public final ShipingMethod shipingMethod;

    /**
     * Copies the payment method, credit order and payment from the given argument, so the new
     * object keeps all of its fields and adds the shipping method.
     */
    public ArgCOBankCard(ShipingMethod shipingMethod, ArgCOShipingMethod it) {
        super(it.paymentMethod, it);
        this.shipingMethod = shipingMethod;
    }

    public ArgCOBankCard(Parcel in) {
        super(in);
        // Read after the parent's fields, in the same order writeToParcel wrote them; the shipping
        // method travels as a JSON string.
        shipingMethod = JsonInput.parse(in.readString(), ShipingMethod.JSON_ADAPTER);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(JsonOutput.stringify(shipingMethod, ShipingMethod.JSON_ADAPTER));
    }

    public static final Parcelable.Creator<ArgCOBankCard> CREATOR = new Parcelable.Creator<ArgCOBankCard>() {
        @Override
        public ArgCOBankCard createFromParcel(Parcel source) {
            return new ArgCOBankCard(source);
        }

        @Override
        public ArgCOBankCard[] newArray(int size) {
            return new ArgCOBankCard[size];
        }
    };
}
