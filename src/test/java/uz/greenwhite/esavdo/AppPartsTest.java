/*
 * Checks three app pieces without driving any screen. An order parsed from server JSON and sent
 * through a Parcel keeps its fields. A value written to the database is read back by a newly
 * opened one. The card-number and expiry watchers reformat digits as they are typed.
 */
package uz.greenwhite.esavdo;

import android.content.Context;
import android.os.Parcel;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import uz.greenwhite.esavdo.api.kernel.Database;
import uz.greenwhite.esavdo.bean.MyOrder;
import uz.greenwhite.esavdo.common.ArgOrderInfo;
import uz.greenwhite.esavdo.common.widget.BankCardWatcher;
import uz.greenwhite.esavdo.common.widget.BankMonthYearWatcher;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;

import static org.junit.Assert.assertEquals;

/** The order bean, the value table and the card-field watchers, as the screens use them. */
public class AppPartsTest extends AppTest {

    @Test
    public void myOrderReadsServerJsonAndSurvivesTheParcel() {
        String json = "[{\"id\":\"1\",\"createdonutc\":\"2024-05-01 10:00\",\"ordertotal\":\"1000\",\"ordertax\":\"50\","
                + "\"shippingmethod\":\"Courier\",\"paymentmethodsystemname\":\"Payments.Cash\",\"shippingaddressid\":\"6\","
                + "\"billingaddressid\":\"5\",\"orderstatusid\":\"10\",\"address\":{\"id\":\"5\",\"firstname\":\"A\"}}]";
        MyArray<MyOrder> orders = JsonInput.parse(json, MyOrder.JSON_ADAPTER.toArray());
        assertEquals(1, orders.size());

        // MyOrderFragment hands the clicked order to the detail screen through ArgOrderInfo.
        Parcel parcel = Parcel.obtain();
        new ArgOrderInfo(orders.get(0)).writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what writeToParcel just wrote; without
        // it, reading would begin at the end of the data.
        parcel.setDataPosition(0);
        MyOrder order = ArgOrderInfo.CREATOR.createFromParcel(parcel).order;
        parcel.recycle();

        assertEquals("1", order.id);
        assertEquals("2024-05-01 10:00", order.createdonutc);
        assertEquals("1000", order.ordertotal);
        assertEquals("50", order.ordertax);
        assertEquals("Courier", order.shippingmethod);
        assertEquals("Payments.Cash", order.paymentmethodsystemname);
        assertEquals("6", order.shippingaddressid);
        // The nested address object becomes order.address, and its firstname key lands in the
        // firstName field.
        assertEquals("5", order.address.id);
        assertEquals("A", order.address.firstName);
        // The status id 10 is turned into the localized status_wait text, so the test compares
        // with the resource rather than a literal.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.status_wait), order.getOrderStatus());
    }

    @Test
    public void storedValueSurvivesReopeningTheDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // A new Database each time: Gateway keeps its own for the whole process.
        Database database = new Database(context);
        // A newly created store holds an empty JSON array for each value until something is
        // written.
        assertEquals("[]", database.value.message.get());
        database.value.message.set("[{\"id\":\"7\"}]");

        Database reopened = new Database(context);
        assertEquals("[{\"id\":\"7\"}]", reopened.value.message.get());
        // Writing one value leaves the other values at their defaults.
        assertEquals("[]", reopened.value.card.get());
    }

    @Test
    public void watchersFormatTypedDigits() {
        Context context = RuntimeEnvironment.getApplication();
        EditText card = new EditText(context);
        card.addTextChangedListener(new BankCardWatcher());
        EditText period = new EditText(context);
        period.addTextChangedListener(new BankMonthYearWatcher());

        // Characters go in one at a time so the watcher runs after each, as with typing. The dash
        // is dropped, a space follows every four digits and the seventeenth digit is refused,
        // leaving sixteen digits in four groups.
        for (char c : "8600-1234567890129".toCharArray()) {
            card.append(String.valueOf(c));
        }
        assertEquals("8600 1234 5678 9012", card.getText().toString());

        period.append("0");
        period.append("7");
        assertEquals("07", period.getText().toString());
        // The third digit brings in the slash after the month and the fifth is refused, so 0, 7,
        // 2, 7, 9 ends as 07/27.
        for (char c : "279".toCharArray()) {
            period.append(String.valueOf(c));
        }
        assertEquals("07/27", period.getText().toString());
    }
}
