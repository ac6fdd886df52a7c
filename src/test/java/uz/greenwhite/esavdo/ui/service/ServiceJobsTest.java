/*
 * Pays for services through the app's service screens and reads them back in the payment report,
 * against the test server. One test pays Beeline, first with a sum the form rejects and then with
 * a valid one through a newly added card. It then pays the ПЭС form and checks that both show up
 * as recent services. The other test makes a Beeline payment and filters the report by service and
 * dates. The helpers open the services page beside the content and wait for a group's grid to
 * load. They find a service by name, fill the form's fields by position, add a card by SMS, and
 * pay with the single saved card.
 */
package uz.greenwhite.esavdo.ui.service;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import uz.greenwhite.esavdo.AppTest;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.bean.Service;
import uz.greenwhite.esavdo.ui.cabinet.BankCardAddFragment;
import uz.greenwhite.esavdo.ui.main.ServicesFragment;
import uz.greenwhite.esavdo.ui.service.pec.PecPayFragment;
import uz.greenwhite.esavdo.ui.service_report.ServiceReportFragment;
import uz.greenwhite.esavdo.ui.service_report.ServiceReportInfoFragment;
import uz.greenwhite.lib.mold.Mold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 26 (pay for a service, and the ПЭС) and 27 (the service payment report). */
public class ServiceJobsTest extends AppTest {

    @Test
    public void payForServiceThenPec() throws Exception {
        Activity a = logIn("+998901234567");
        // A sum of 300 is entered so the first pay attempt is refused.
        ServicePayFragment pay = beeline(a, "300");
        click(pay, R.id.btn_pay);
        assertEquals(str(R.string.service_summ_error), dialogMessage());

        // Field 1 of the form is the sum; field 0 holds the phone.
        field(pay, 1).setText("5000");
        click(pay, R.id.btn_pay);
        addCard(screen(a, ServiceBankCardFragment.class));
        // The confirmation text must contain a payment number of one or more digits.
        assertTrue(payWithCard(a).matches("Платёж №\\d+ проведён"));
        // After paying, the service form is back on top.
        screen(a, ServicePayFragment.class);

        PecPayFragment pec = openPec(a);
        Spinner region = pec.getView().findViewById(R.id.sp_region);
        region.setSelection(2);
        // Settling lets the district spinner refill for region 2 before its selection is read.
        settle();
        assertEquals("Учтепинский ЭП", ((Spinner) pec.getView().findViewById(R.id.sp_rayon)).getSelectedItem().toString());
        type(pec, R.id.et_facial, "7700123");
        type(pec, R.id.et_price, "12000");
        click(pec, R.id.btn_pay);
        assertTrue(payWithCard(a).startsWith("Платёж №"));

        // Recent services, newest first.
        LinearLayout last = openServices(a).getView().findViewById(R.id.ll_horizontal_service);
        assertEquals(View.VISIBLE, last.getVisibility());
        // Two recent services are expected, the Beeline and ПЭС payments just made.
        assertEquals(2, last.getChildCount());
    }

    @Test
    public void reportListsPayments() throws Exception {
        Activity a = logIn("+998901234567");
        click(beeline(a, "5000"), R.id.btn_pay);
        addCard(screen(a, ServiceBankCardFragment.class));
        payWithCard(a);

        Mold.addContent(a, ServiceReportFragment.newInstance());
        ServiceReportFragment filters = screen(a, ServiceReportFragment.class);
        click(filters, R.id.ll_type_of_service);
        pick("Beeline");
        assertEquals("(Beeline)", text(filters, R.id.tv_type_of_service));
        // Months are zero-based in the date picker, so 0 is January. With only the end date set,
        // showing the report fails with a date parse message.
        pickDate(filters, R.id.et_data_to, 2099, 0, 1);
        click(filters, R.id.btn_show_report);
        assertTrue(answer(DISMISS).startsWith("Unparseable date"));

        // The content on top is popped and the filters fragment is fetched again, since the
        // earlier reference no longer refers to the screen on top.
        Mold.popContent(a);
        filters = screen(a, ServiceReportFragment.class);
        pickDate(filters, R.id.et_data_from, 2000, 0, 1);
        click(filters, R.id.btn_show_report);
        final ServiceReportInfoFragment info = screen(a, ServiceReportInfoFragment.class);
        // Exactly one row is awaited, the single Beeline payment made above.
        until("report rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) info.getView().findViewById(R.id.ll_report_info)).getChildCount() == 1;
            }
        });
        String row = ((TextView) ((ViewGroup) info.getView().findViewById(R.id.ll_report_info))
                .getChildAt(0).findViewById(R.id.text)).getText().toString();
        // The login is the phone entered in the form, without the country code and spaces.
        assertTrue(row, row.contains("Сервис: Beeline") && row.contains("Логин: 901112233") && row.contains("UzCARD: 8600"));
        // The total begins with the 5000 paid.
        assertTrue(text(info, R.id.tv_total).startsWith("Итого 5"));
    }

    /** Shows the services page as Home's pager would, beside the content. */
    private static ServicesFragment openServices(Activity a) throws Exception {
        ServicesFragment f = ServicesFragment.newInstance();
        ((FragmentActivity) a).getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        settle();
        return f;
    }

    private static ServiceListFargment openGroup(Activity a, int group) throws Exception {
        // The group view is clicked, and continuing waits until the grid holds at least one
        // service.
        click(openServices(a), group);
        final ServiceListFargment list = screen(a, ServiceListFargment.class);
        until("services", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((GridView) list.getView().findViewById(R.id.gallery)).getCount() > 0;
            }
        });
        return list;
    }

    private static void tap(ServiceListFargment list, String name) throws Exception {
        GridView grid = list.getView().findViewById(R.id.gallery);
        // Scans the grid for an exact name match and clicks the first hit; a missing name fails
        // the test.
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((Service) grid.getItemAtPosition(i)).name)) {
                clickItem(list, R.id.gallery, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Mobile services, Beeline, with a phone and the sum filled in. */
    private static ServicePayFragment beeline(Activity a, String sum) throws Exception {
        tap(openGroup(a, R.id.service_ll_1), "Beeline");
        final ServicePayFragment pay = screen(a, ServicePayFragment.class);
        until("fields", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) pay.getView().findViewById(R.id.ll_input_row)).getChildCount() > 0;
            }
        });
        // The phone goes into field 0 and the given sum into field 1, once the form rows have
        // loaded.
        field(pay, 0).setText("+998 90 111 22 33");
        field(pay, 1).setText(sum);
        return pay;
    }

    private static PecPayFragment openPec(Activity a) throws Exception {
        tap(openGroup(a, R.id.service_ll_3), "ПЭС");
        return screen(a, PecPayFragment.class);
    }

    /** The n-th field of the payment form (all of them have the id et). */
    private static EditText field(ServicePayFragment pay, int n) {
        // Every row uses the id et, so the row index alone selects the field.
        return ((ViewGroup) pay.getView().findViewById(R.id.ll_input_row)).getChildAt(n).findViewById(R.id.et);
    }

    /** Adds the card through the app's add screen: SMS to the holder, the code, then save. */
    private void addCard(ServiceBankCardFragment cards) throws Exception {
        click(cards, R.id.add_bank_card);
        BankCardAddFragment add = screen(cards.getActivity(), BankCardAddFragment.class);
        type(add, R.id.card_name, "Моя карта");
        type(add, R.id.card_number, "8600123412341234");
        type(add, R.id.card_validity_period, "0727");
        click(add, R.id.btn_save_bank_card);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The SMS code is read back from the server for the card number just typed.
        type(add, R.id.sms_code, server.lastSmsCode("8600123412341234"));
        click(add, R.id.btn_add_address);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the first saved card, confirms, and returns the message shown. */
    private static String payWithCard(Activity a) throws Exception {
        final ServiceBankCardFragment cards = screen(a, ServiceBankCardFragment.class);
        final ViewGroup list = cards.getView().findViewById(R.id.ll_bank_card_list);
        until("a card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one saved card row is awaited, so a second card would stall this wait.
                return list.getChildCount() == 1;
            }
        });
        clickRow(cards, R.id.ll_bank_card_list, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer confirms the payment; the dialog dismissed next carries the result
        // text returned.
        return answer(DISMISS);
    }

    private static void pickDate(ServiceReportFragment f, int id, int year, int month, int day) throws Exception {
        click(f, id);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        // Confirming the picker writes the date into the field; settling lets the fragment take
        // it.
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
    }
}
