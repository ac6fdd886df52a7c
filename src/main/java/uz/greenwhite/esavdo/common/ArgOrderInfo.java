/*
 * Carries one MyOrder across a Parcel by serializing it to a single JSON string with
 * MyOrder.JSON_ADAPTER. The Parcel constructor that CREATOR calls parses it back with the same
 * adapter.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.MyOrder;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgOrderInfo implements Parcelable {

    public final MyOrder order;

    public ArgOrderInfo(MyOrder order) {
        this.order = order;
    }

    /**
     * Reading and writing use the same adapter, so any field MyOrder.JSON_ADAPTER leaves out is
     * lost in the round trip.
     */
    protected ArgOrderInfo(Parcel in) {
        order = JsonInput.parse(in.readString(), MyOrder.JSON_ADAPTER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(order, MyOrder.JSON_ADAPTER));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArgOrderInfo> CREATOR = new Parcelable.Creator<ArgOrderInfo>() {
        @Override
        public ArgOrderInfo createFromParcel(Parcel in) {
            return new ArgOrderInfo(in);
        }

        @Override
        public ArgOrderInfo[] newArray(int size) {
            return new ArgOrderInfo[size];
        }
    };
}
