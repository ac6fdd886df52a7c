/*
 * Sends a list of photo URL strings and an int position through a Parcel. The list becomes one
 * JSON array string built with the array form of JsonAdapter.STRING, and the int follows it in the
 * stream.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgProductImage implements Parcelable {

    public final MyArray<String> photoUrls;
    public final int currentItem;

    public ArgProductImage(MyArray<String> photoUrls, int currentItem) {
        this.photoUrls = photoUrls;
        this.currentItem = currentItem;
    }


    public ArgProductImage(Parcel in) {
        // The JSON string must be read before the int, mirroring writeToParcel; Parcel reads are
        // positional, so reversing them would misread both values.
        this.photoUrls = JsonInput.parse(in.readString(), JsonAdapter.STRING.toArray());
        this.currentItem = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(photoUrls, JsonAdapter.STRING.toArray()));
        dest.writeInt(currentItem);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This public static CREATOR is what Android uses to unparcel the type.
     */
    public static final Parcelable.Creator<ArgProductImage> CREATOR = new Parcelable.Creator<ArgProductImage>() {
        @Override
        public ArgProductImage createFromParcel(Parcel in) {
            return new ArgProductImage(in);
        }

        @Override
        public ArgProductImage[] newArray(int size) {
            return new ArgProductImage[size];
        }
    };
}
