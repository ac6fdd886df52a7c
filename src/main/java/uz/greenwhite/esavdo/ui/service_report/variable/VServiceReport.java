/*
 * Editable form state for the service report filter: five ValueString holders, each created with
 * the argument 50. They are exposed to the VariableLike base through gatherVariables and saved to
 * or restored from a Parcel. writeToParcel and the Parcel constructor handle the holders in the
 * same fixed order.
 */
package uz.greenwhite.esavdo.ui.service_report.variable;

import android.os.Parcel;
import android.os.Parcelable;

import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.variable.ValueString;
import uz.greenwhite.lib.variable.Variable;
import uz.greenwhite.lib.variable.VariableLike;

public class VServiceReport extends VariableLike implements Parcelable {

    public final ValueString dateFrom = new ValueString(50);
    public final ValueString dateTo = new ValueString(50);
    public final ValueString serviceType = new ValueString(50);
    public final ValueString loginNumber = new ValueString(50);
    public final ValueString bankCard = new ValueString(50);

    public VServiceReport() {
    }

    public VServiceReport(Parcel source) {
        // The field initializers have already built every holder by the time setText runs, so each
        // restored string lands in an existing ValueString.
        this();

        dateFrom.setText(source.readString());
        dateTo.setText(source.readString());
        serviceType.setText(source.readString());
        loginNumber.setText(source.readString());
        bankCard.setText(source.readString());
    }

    @Override
    protected MyArray<Variable> gatherVariables() {
        return MyArray.from(
                dateFrom,
                dateTo,
                serviceType,
                loginNumber,
                bankCard
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: dateFrom, dateTo, serviceType,
        // loginNumber, bankCard. Swapping two lines here without swapping them there would restore
        // values into the wrong holders.
        dest.writeString(dateFrom.getText());
        dest.writeString(dateTo.getText());
        dest.writeString(serviceType.getText());
        dest.writeString(loginNumber.getText());
        dest.writeString(bankCard.getText());
    }

    public static final Creator<VServiceReport> CREATOR = new Creator<VServiceReport>() {
        @Override
        public VServiceReport createFromParcel(Parcel source) {
            return new VServiceReport(source);
        }

        @Override
        public VServiceReport[] newArray(int size) {
            return new VServiceReport[size];
        }
    };
}
