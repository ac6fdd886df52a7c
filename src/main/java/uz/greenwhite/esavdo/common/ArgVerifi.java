/*
 * Carries a Register and a register-user flag through a Parcel. It writes Register's five string
 * fields one by one and then the flag as "1" or "0", and on the way back it rebuilds a Register
 * from the five strings.
 */
package uz.greenwhite.esavdo.common;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.request.Register;

public class ArgVerifi implements Parcelable {

    public final Register register;
    public final boolean registerUser;


    public ArgVerifi(Register register, boolean registerUser) {
        this.register = register;
        this.registerUser = registerUser;
    }

    protected ArgVerifi(Parcel in) {
        // The five strings are passed positionally in the order writeToParcel writes them (name,
        // surname, phone, password, adrId), so that order must match the Register constructor's
        // parameter order.
        register = new Register(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        registerUser = "1".equals(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(register.name);
        dest.writeString(register.surname);
        dest.writeString(register.phone);
        dest.writeString(register.password);
        dest.writeString(register.adrId);
        dest.writeString(registerUser ? "1" : "0");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ArgVerifi> CREATOR = new Parcelable.Creator<ArgVerifi>() {
        @Override
        public ArgVerifi createFromParcel(Parcel in) {
            return new ArgVerifi(in);
        }

        @Override
        public ArgVerifi[] newArray(int size) {
            return new ArgVerifi[size];
        }
    };
}
