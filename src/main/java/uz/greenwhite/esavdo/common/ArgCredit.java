/*
 * Bundles a Product with a count string so both can pass through a Parcel. The product goes over
 * as one JSON string and the count as a plain string, and the Parcel constructor reads them back
 * in that same order.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.Product;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgCredit implements Parcelable {

    public final Product product;
    public final String count;

    public ArgCredit(Product product, String count) {
        this.product = product;
        this.count = count;
    }


    /**
     * Reads must follow writeToParcel's order, product JSON first and count second; swapping them
     * would feed the count to the JSON parser.
     */
    protected ArgCredit(Parcel in) {
        product = JsonInput.parse(in.readString(), Product.JSON_ADAPTER);
        count = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(product, Product.JSON_ADAPTER));
        dest.writeString(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArgCredit> CREATOR = new Parcelable.Creator<ArgCredit>() {
        @Override
        public ArgCredit createFromParcel(Parcel in) {
            return new ArgCredit(in);
        }

        @Override
        public ArgCredit[] newArray(int size) {
            return new ArgCredit[size];
        }
    };
}
