/*
 * Carries the INN alongside the address and all earlier step data from ArgSRInn. Inherited fields
 * are parceled first and the INN last.
 */
package uz.greenwhite.esavdo.ui.submit_request.argument;

import android.os.Parcel;

/**
 * Adds the applicant's INN number, kept as a plain string rather than JSON.
 */
public class ArgSRGuarantor extends ArgSRInn {

    public final String innNumber;

    /**
     * Passes the earlier address up, so ArgSRInn rebuilds its own field and every older one.
     */
    public ArgSRGuarantor(String innNumber, ArgSRInn argSRInn) {
        super(argSRInn.address, argSRInn);
        this.innNumber = innNumber;
    }

    /**
     * Parcel.readString returns null where null was written, so a null INN round-trips as null.
     */
    public ArgSRGuarantor(Parcel in) {
        super(in);
        innNumber = in.readString();
    }

    public static final Creator<ArgSRGuarantor> CREATOR = new Creator<ArgSRGuarantor>() {
        @Override
        public ArgSRGuarantor createFromParcel(Parcel in) {
            return new ArgSRGuarantor(in);
        }

        @Override
        public ArgSRGuarantor[] newArray(int size) {
            return new ArgSRGuarantor[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(innNumber);
    }
}
