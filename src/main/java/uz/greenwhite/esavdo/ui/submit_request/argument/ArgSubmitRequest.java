/*
 * Gathers the answers of the submit-request flow into one flat Parcelable with seven independent
 * fields instead of a subclass chain. The guarantor card, address, bank card, payment method,
 * credit and user data are each turned into a JSON string by their own adapter, while the INN is
 * written as a plain string. writeToParcel and the Parcel constructor walk the fields in the same
 * fixed order, so adding or moving a field means changing both together. Unlike ArgSRUserData, it
 * carries no calculated credit, price or quantity.
 */
package uz.greenwhite.esavdo.ui.submit_request.argument;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.esavdo.bean.Credit;
import uz.greenwhite.esavdo.bean.GuarantCard;
import uz.greenwhite.esavdo.bean.PaymentMethod;
import uz.greenwhite.esavdo.ui.submit_request.bean.SRBankCard;
import uz.greenwhite.esavdo.ui.submit_request.bean.SRUserData;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ArgSubmitRequest implements Parcelable {

    public final GuarantCard guarantCard;
    public final String innNumber;
    public final Address address;
    public final SRBankCard bankCard;
    public final PaymentMethod paymentMethod;
    public final Credit credit;
    public final SRUserData userData;

    /**
     * Stores the references as given, without checking any field for null.
     */
    public ArgSubmitRequest(
            GuarantCard guarantCard,
            String innNumber,
            Address address,
            SRBankCard bankCard,
            PaymentMethod paymentMethod,
            Credit credit,
            SRUserData userData) {
        this.guarantCard = guarantCard;
        this.innNumber = innNumber;
        this.address = address;
        this.bankCard = bankCard;
        this.paymentMethod = paymentMethod;
        this.credit = credit;
        this.userData = userData;
    }

    /**
     * Each readString takes the next string in the order writeToParcel wrote them. A mismatch
     * would hand a string to the wrong JSON adapter and fail or yield a wrong object.
     */
    public ArgSubmitRequest(Parcel in) {
        guarantCard = JsonInput.parse(in.readString(), GuarantCard.JSON_ADAPTER);
        innNumber = in.readString();
        address = JsonInput.parse(in.readString(), Address.JSON_ADAPTER);
        bankCard = JsonInput.parse(in.readString(), SRBankCard.JSON_ADAPTER);
        paymentMethod = JsonInput.parse(in.readString(), PaymentMethod.JSON_ADAPTER);
        credit = JsonInput.parse(in.readString(), Credit.JSON_ADAPTER);
        userData = JsonInput.parse(in.readString(), SRUserData.JSON_ADAPTER);
    }

    /**
     * Lets the framework recreate the object from a parcel, for example when it travels inside a
     * Bundle.
     */
    public static final Creator<ArgSubmitRequest> CREATOR = new Creator<ArgSubmitRequest>() {
        @Override
        public ArgSubmitRequest createFromParcel(Parcel in) {
            return new ArgSubmitRequest(in);
        }

        @Override
        public ArgSubmitRequest[] newArray(int size) {
            return new ArgSubmitRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes exactly seven strings, and the Parcel constructor consumes exactly seven in this
        // same order.
        out.writeString(JsonOutput.stringify(guarantCard, GuarantCard.JSON_ADAPTER));
        out.writeString(innNumber);
        out.writeString(JsonOutput.stringify(address, Address.JSON_ADAPTER));
        out.writeString(JsonOutput.stringify(bankCard, SRBankCard.JSON_ADAPTER));
        out.writeString(JsonOutput.stringify(paymentMethod, PaymentMethod.JSON_ADAPTER));
        out.writeString(JsonOutput.stringify(credit, Credit.JSON_ADAPTER));
        out.writeString(JsonOutput.stringify(userData, SRUserData.JSON_ADAPTER));
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
