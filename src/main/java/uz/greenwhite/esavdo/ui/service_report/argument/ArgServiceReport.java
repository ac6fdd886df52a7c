/*
 * Immutable set of five report filter strings (two dates, a service type, a login number and a
 * bank card) that can travel through an Android Parcel. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, and CREATOR joins the two so Android can rebuild an
 * instance.
 */
package uz.greenwhite.esavdo.ui.service_report.argument;

import android.os.Parcel;
import android.os.Parcelable;

public class ArgServiceReport implements Parcelable {

    public final String dataFrom;
    public final String dataTo;
    public final String typeOfService;
    public final String loginNumber;
    public final String bankCard;

    public ArgServiceReport(String dataFrom, String dataTo, String typeOfService, String loginNumber, String bankCard) {
        this.dataFrom = dataFrom;
        this.dataTo = dataTo;
        this.typeOfService = typeOfService;
        this.loginNumber = loginNumber;
        this.bankCard = bankCard;
    }

    /**
     * Reads the five strings in the same order that writeToParcel writes them. Reordering either
     * side would shift values into the wrong fields, for example the dataTo value landing in
     * dataFrom.
     */
    public ArgServiceReport(Parcel source) {
        dataFrom = source.readString();
        dataTo = source.readString();
        typeOfService = source.readString();
        loginNumber = source.readString();
        bankCard = source.readString();
    }

    @Override
    public int describeContents() {
        // Only plain strings are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dataFrom);
        dest.writeString(dataTo);
        dest.writeString(typeOfService);
        dest.writeString(loginNumber);
        dest.writeString(bankCard);
    }

    /**
     * Required by the Parcelable contract; Android finds this field by name to rebuild single
     * instances and arrays.
     */
    public static final Creator<ArgServiceReport> CREATOR = new Creator<ArgServiceReport>() {
        @Override
        public ArgServiceReport createFromParcel(Parcel source) {
            return new ArgServiceReport(source);
        }

        @Override
        public ArgServiceReport[] newArray(int size) {
            return new ArgServiceReport[size];
        }
    };
}
