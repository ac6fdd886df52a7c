/*
 * Carries a product list through a Parcel as a single JSON array string, written with
 * Product.JSON_ADAPTER.toArray() and parsed back with the same adapter. Because the whole list is
 * one string, writeToParcel and the Parcel constructor need no count or per-item framing. Any
 * Product field the adapter leaves out is lost on restore.
 */
package uz.greenwhite.esavdo.ui.main;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.Product;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

/**
 * The last search result of SearchProductFragment, kept as screen data so the list survives
 * recreation. The products travel as one JSON string.
 */
public class SearchData implements Parcelable {

    public final MyArray<Product> products;

    public SearchData(MyArray<Product> products) {
        this.products = products;
    }

    protected SearchData(Parcel in) {
        this.products = JsonInput.parse(in.readString(), Product.JSON_ADAPTER.toArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(products, Product.JSON_ADAPTER.toArray()));
    }

    @Override
    public int describeContents() {
        // Nothing such as a file descriptor is written.
        return 0;
    }

    public static final Parcelable.Creator<SearchData> CREATOR = new Parcelable.Creator<SearchData>() {
        @Override
        public SearchData createFromParcel(Parcel in) {
            return new SearchData(in);
        }

        @Override
        public SearchData[] newArray(int size) {
            return new SearchData[size];
        }
    };
}
