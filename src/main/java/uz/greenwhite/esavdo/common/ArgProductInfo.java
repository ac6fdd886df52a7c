/*
 * Moves a product id, a pay-after-shipping flag, a list of Product objects and a category name
 * through a Parcel as four strings. The flag is written as "1" or "0", and the list is flattened
 * into one JSON array string through the array form of Product.JSON_ADAPTER. The Parcel
 * constructor reads the four strings back in the same order.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.Product;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgProductInfo implements Parcelable {

    public final String productId;
    public final boolean payAfterShipping;
    public final MyArray<Product> items;
    public final String categoryName;


    public ArgProductInfo(String productId, boolean payAfterShipping, MyArray<Product> items, String categoryName) {
        this.productId = productId;
        this.payAfterShipping = payAfterShipping;
        this.items = items;
        this.categoryName = categoryName;
    }

    protected ArgProductInfo(Parcel in) {
        this.productId = in.readString();
        // The flag sits second in the stream, between the id and the product JSON; only "1" turns
        // back into true, while null or any other value gives false.
        this.payAfterShipping = "1".equals(in.readString());
        this.items = JsonInput.parse(in.readString(), Product.JSON_ADAPTER.toArray());
        this.categoryName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(payAfterShipping ? "1" : "0");
        dest.writeString(JsonOutput.stringify(items, Product.JSON_ADAPTER.toArray()));
        dest.writeString(categoryName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArgProductInfo> CREATOR = new Parcelable.Creator<ArgProductInfo>() {
        @Override
        public ArgProductInfo createFromParcel(Parcel in) {
            return new ArgProductInfo(in);
        }

        @Override
        public ArgProductInfo[] newArray(int size) {
            return new ArgProductInfo[size];
        }
    };
}
