/*
 * Wraps one BankCard so it can travel in a Parcel. writeToParcel turns it into one JSON string
 * through BankCard.JSON_ADAPTER, and the Parcel constructor, reached through CREATOR, parses that
 * string back with the same adapter.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgBankCard implements Parcelable {

    public final BankCard item;

    public ArgBankCard(BankCard item) {
        // Stored as given, with no null substitute, so item reaches JsonOutput.stringify unchanged
        // when the object is parceled.
        this.item = item;
    }


    protected ArgBankCard(Parcel in) {
        item = JsonInput.parse(in.readString(), BankCard.JSON_ADAPTER);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonOutput.stringify(item, BankCard.JSON_ADAPTER));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArgBankCard> CREATOR = new Parcelable.Creator<ArgBankCard>() {
        @Override
        public ArgBankCard createFromParcel(Parcel in) {
            return new ArgBankCard(in);
        }

        @Override
        public ArgBankCard[] newArray(int size) {
            return new ArgBankCard[size];
        }
    };
}
