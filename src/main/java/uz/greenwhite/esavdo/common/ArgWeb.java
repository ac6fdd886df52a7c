/*
 * Wraps a single id string so it can be passed through a Parcel, written and read back as one
 * string.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ArgWeb implements Parcelable {

    public final String id;

    public ArgWeb(String id) {
        this.id = id;
    }


    protected ArgWeb(Parcel in) {
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this public static CREATOR to rebuild an ArgWeb from a Parcel; newArray only
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<ArgWeb> CREATOR = new Parcelable.Creator<ArgWeb>() {
        @Override
        public ArgWeb createFromParcel(Parcel in) {
            return new ArgWeb(in);
        }

        @Override
        public ArgWeb[] newArray(int size) {
            return new ArgWeb[size];
        }
    };
}
