/*
 * Moves a list of Goods, a title, a parent id and a pay-after-shipping flag through a Parcel. The
 * list is flattened into one JSON array string with the array form of Goods.JSON_ADAPTER, and the
 * two strings are written as they are. The flag is sent as the string "1" or "0", and the Parcel
 * constructor reads the four values back in exactly that order.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.Goods;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgGoods implements Parcelable {

    public final MyArray<Goods> goodses;
    public final String title;
    public final String parentId;
    public final boolean payaftershipping;


    public ArgGoods(MyArray<Goods> goodses, String title, String parentId, boolean payaftershipping) {
        this.goodses = goodses;
        this.title = title;
        this.parentId = parentId;
        this.payaftershipping = payaftershipping;
    }

    protected ArgGoods(Parcel in) {
        this.goodses = JsonInput.parse(in.readString(), Goods.JSON_ADAPTER.toArray());
        this.title = in.readString();
        this.parentId = in.readString();
        // Any value other than "1", including null, reads back as false.
        this.payaftershipping = "1".equals(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(goodses, Goods.JSON_ADAPTER.toArray()));
        dest.writeString(title);
        dest.writeString(parentId);
        dest.writeString(payaftershipping ? "1" : "0");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArgGoods> CREATOR = new Parcelable.Creator<ArgGoods>() {
        @Override
        public ArgGoods createFromParcel(Parcel in) {
            return new ArgGoods(in);
        }

        @Override
        public ArgGoods[] newArray(int size) {
            return new ArgGoods[size];
        }
    };
}
