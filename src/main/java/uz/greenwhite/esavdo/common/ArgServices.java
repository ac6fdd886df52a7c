/*
 * Passes a title string and an int service id through a Parcel, written and read in that order.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ArgServices implements Parcelable {

    public final String title;
    public final int serviceId;


    public ArgServices(String title, int serviceId) {
        this.title = title;
        this.serviceId = serviceId;
    }

    protected ArgServices(Parcel in) {
        title = in.readString();
        // The int follows the string in the stream, so the string must be read first; the id
        // travels through writeInt rather than as text, unlike the string-encoded flags used
        // elsewhere in this package.
        serviceId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(serviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArgServices> CREATOR = new Parcelable.Creator<ArgServices>() {
        @Override
        public ArgServices createFromParcel(Parcel in) {
            return new ArgServices(in);
        }

        @Override
        public ArgServices[] newArray(int size) {
            return new ArgServices[size];
        }
    };
}
