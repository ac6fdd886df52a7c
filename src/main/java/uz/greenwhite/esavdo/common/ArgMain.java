/*
 * Passes an int content value and a show-dialog flag through a Parcel as two ints. The flag is
 * kept inside a ValueBoolean whose current value is read at the moment the object is parceled.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.lib.variable.ValueBoolean;

public class ArgMain implements Parcelable {

    public final int content;
    public final ValueBoolean showDialog;

    public ArgMain(int content, boolean showDialog) {
        this.content = content;
        this.showDialog = new ValueBoolean(showDialog);
    }

    public ArgMain(int content) {
        // Convenience form with the dialog flag off.
        this(content, false);
    }

    public ArgMain(Parcel in) {
        content = in.readInt();
        // Only 1 maps to true, matching the 1/0 that writeToParcel writes; any other int reads as
        // false.
        showDialog = new ValueBoolean(in.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(content);
        // Writes whatever getValue returns at parcel time, which is not necessarily the value
        // given to the constructor.
        dest.writeInt(showDialog.getValue() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArgMain> CREATOR = new Parcelable.Creator<ArgMain>() {
        @Override
        public ArgMain createFromParcel(Parcel in) {
            return new ArgMain(in);
        }

        @Override
        public ArgMain[] newArray(int size) {
            return new ArgMain[size];
        }
    };
}
