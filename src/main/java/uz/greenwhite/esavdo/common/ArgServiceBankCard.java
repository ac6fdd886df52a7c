/*
 * Carries a service id string, one Service and a list of ServicePay entries through a Parcel. The
 * id is written as is and the Service as one JSON object string through Service.JSON_ADAPTER. The
 * list goes as one JSON array string through the array form of ServicePay.JSON_ADAPTER, and the
 * Parcel constructor parses all three back in that order.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.Service;
import uz.greenwhite.esavdo.bean.request.ServicePay;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgServiceBankCard implements Parcelable {

    public final String serviceId;
    public final Service service;
    public final MyArray<ServicePay> items;

    public ArgServiceBankCard(String serviceId, Service service, MyArray<ServicePay> items) {
        this.serviceId = serviceId;
        this.service = service;
        this.items = items;
    }


    protected ArgServiceBankCard(Parcel in) {
        serviceId = in.readString();
        // Each JSON value is parsed with the same adapter that wrote it; swapping the Service
        // adapter and the ServicePay array adapter would not match the written shape.
        service= JsonInput.parse(in.readString(),Service.JSON_ADAPTER);
        items=JsonInput.parse(in.readString(),ServicePay.JSON_ADAPTER.toArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeString(JsonOutput.stringify(service, Service.JSON_ADAPTER));
        dest.writeString(JsonOutput.stringify(items, ServicePay.JSON_ADAPTER.toArray()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArgServiceBankCard> CREATOR = new Parcelable.Creator<ArgServiceBankCard>() {
        @Override
        public ArgServiceBankCard createFromParcel(Parcel in) {
            return new ArgServiceBankCard(in);
        }

        @Override
        public ArgServiceBankCard[] newArray(int size) {
            return new ArgServiceBankCard[size];
        }
    };
}
