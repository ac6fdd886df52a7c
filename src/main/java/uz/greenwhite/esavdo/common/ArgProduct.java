/*
 * Passes a product id, a title and a pay-after-shipping flag through a Parcel as three strings,
 * with the flag encoded as "1" or "0".
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ArgProduct implements Parcelable {

    public final String id;
    public final String title;
    public final boolean payAfterShipping;

    public ArgProduct(String id, String title, boolean payAfterShipping) {
        this.id = id;
        this.title = title;
        this.payAfterShipping = payAfterShipping;
    }

    protected ArgProduct(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        // Fields are read in the order writeToParcel writes them; only the exact string "1"
        // restores true, so a null or any other value becomes false.
        this.payAfterShipping = "1".equals(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(payAfterShipping ? "1" : "0");
    }

    /**
     * Android looks up this public static CREATOR to rebuild the object from a Parcel; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<ArgProduct> CREATOR = new Parcelable.Creator<ArgProduct>() {
        @Override
        public ArgProduct createFromParcel(Parcel in) {
            return new ArgProduct(in);
        }

        @Override
        public ArgProduct[] newArray(int size) {
            return new ArgProduct[size];
        }
    };
}
