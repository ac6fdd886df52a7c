/*
 * Passes one Service together with a list of Service objects through a Parcel as two JSON strings.
 * The single service goes through Service.JSON_ADAPTER and the list through that adapter's array
 * form.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.Service;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgServicePay implements Parcelable {

    public final Service service;
    public final MyArray<Service> items;

    public ArgServicePay(Service service, MyArray<Service> items) {
        this.service = service;
        this.items = items;
    }


    protected ArgServicePay(Parcel in) {
        // Read order follows writeToParcel, single service first and then the list; each string
        // goes back through its matching adapter, so the round trip keeps whatever fields that
        // adapter covers.
        service= JsonInput.parse(in.readString(),Service.JSON_ADAPTER);
        items=JsonInput.parse(in.readString(),Service.JSON_ADAPTER.toArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(service, Service.JSON_ADAPTER));
        dest.writeString(JsonOutput.stringify(items, Service.JSON_ADAPTER.toArray()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArgServicePay> CREATOR = new Parcelable.Creator<ArgServicePay>() {
        @Override
        public ArgServicePay createFromParcel(Parcel in) {
            return new ArgServicePay(in);
        }

        @Override
        public ArgServicePay[] newArray(int size) {
            return new ArgServicePay[size];
        }
    };
}
