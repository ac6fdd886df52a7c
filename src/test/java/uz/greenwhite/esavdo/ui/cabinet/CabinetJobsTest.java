/*
 * Walks the personal cabinet and the About pages as a logged-in user, opening each screen from the
 * drawer. Some data is set up by posting straight to the server the way the app's screens would:
 * addresses, placed orders and a saved bank card. The test then checks what the screens load. The
 * Callable factories feed until(), which keeps polling until the condition holds, because most
 * screens fill their views after requests come back. loaded() waits for every progress dialog to
 * close.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import uz.greenwhite.esavdo.AppTest;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.ui.credit_order.CODetailFragment;
import uz.greenwhite.esavdo.ui.credit_order.CreditOrderFragment;
import uz.greenwhite.esavdo.ui.credit_order.pay.COPaymentMethodFragment;
import uz.greenwhite.esavdo.ui.main.AboutFragment;
import uz.greenwhite.esavdo.ui.main.CabinetFragment;
import uz.greenwhite.esavdo.ui.main.HomeFragment;
import uz.greenwhite.esavdo.ui.web.WebFragment;
import uz.greenwhite.lib.mold.Mold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-25 and 28: the personal cabinet's screens and the About pages, from the launcher. */
public class CabinetJobsTest extends AppTest {

    /** Opens the drawer item (R.id.cabinet, R.id.about) and waits for its screen. */
    private static <T extends Fragment> T drawer(Activity a, int id, Class<T> cls) throws Exception {
        // The click alone switches the content; screen() then returns the fragment of the
        // requested type.
        a.findViewById(id).performClick();
        return screen(a, cls);
    }

    /** Waits until no progress dialog shows, that is until the screen's requests have come back. */
    private static void loaded() throws Exception {
        until("the requests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any progress dialog still showing means a request is still out.
                for (Dialog d : ShadowDialog.getShownDialogs())
                    if (d instanceof ProgressDialog && d.isShowing()) return false;
                return true;
            }
        });
    }

    private static String newAddress() throws Exception {
        // Action 1 creates an address. The returned id is what the orders below use as both
        // billing and shipping address.
        return new JSONObject(post("addOrderJSON.jsp", "{\"action\":\"1\",\"id\":\"0\",\"firstName\":\"Ali\",\"lastName\":\"Valiev\",\"email\":\"\","
                + "\"phoneNumber\":\"+998901234567\",\"address1\":\"Chilonzor 5\",\"address2\":\"Bunyodkor 1\"}")).getString("id");
    }

    private static Callable<Boolean> childrenShown(ViewGroup g) {
        // -1 means any number of children above zero.
        return childrenShown(g, -1);
    }

    /** Until the group has n children (any number but none when n is -1). */
    private static Callable<Boolean> childrenShown(final ViewGroup g, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // For n = 2, a group with one child keeps waiting, and a group with two or three
                // children stops the wait only at exactly two.
                return n < 0 ? g.getChildCount() > 0 : g.getChildCount() == n;
            }
        };
    }

    /** Until each of the screen's text views shows some text. */
    private static Callable<Boolean> filled(final Fragment f, final int... ids) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One empty field is enough to keep waiting.
                for (int id : ids) if (text(f, id).isEmpty()) return false;
                return true;
            }
        };
    }

    /** Until the first row of the group shows the text as its detail. */
    private static Callable<Boolean> textShown(final ViewGroup g, final String detail) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check guards against an empty group, since rows can appear before their
                // detail text is set.
                return g.getChildCount() > 0 && detail.equals(((TextView) g.getChildAt(0).findViewById(R.id.text_detail)).getText().toString());
            }
        };
    }

    private static void fillAddress(Fragment f, String name, String phone) {
        type(f, R.id.adr_name, name);
        type(f, R.id.adr_last_name, "Valiev");
        type(f, R.id.adr_street, "Bunyodkor 1");
        type(f, R.id.adr_address, "Chilonzor 5");
        // Every field is typed except the email. The tests change only the name and phone.
        type(f, R.id.adr_phone, phone);
    }

    /** Saves card 8600 1234 1234 1234 for the logged-in user as BankCardAddFragment does; returns its token. */
    private String savedCard() throws Exception {
        // The steps must run in this order. The SMS is sent to the card holder, and its code
        // validates the card and returns a token. Only then is the masked card registered with
        // userSetJSON.jsp under action 8 using that token.
        ActionJob.newInstancePaycard("api/External/SendSmsToCardHolder", "{\"bankcardNumber\":\"8600123412341234\","
                + "\"bankcardExpdateYear\":\"2027\",\"bankCardExpdateMonth\":\"07\"}").execute();
        JSONObject v = new JSONObject(ActionJob.newInstancePaycard("api/External/ValidateSms", "{\"clientInfo\":{\"bankcardNumber\":"
                + "\"8600123412341234\",\"bankCardExpdateMonth\":\"07\",\"bankcardExpdateYear\":\"2027\"},\"password\":\""
                + server.lastSmsCode("8600123412341234") + "\"}").execute());
        String token = v.getString("token");
        // A status of "0" means the server saved the card. A different status fails here rather
        // than later in the test.
        assertEquals("0", new JSONObject(post("userSetJSON.jsp", "{\"action\":\"8\",\"cardNumber\":\"8600********1234\",\"cardYear\":\"2027\","
                + "\"cardMonth\":\"07\",\"cardName\":\"Salary\",\"token\":\"" + token + "\",\"token2\":\"\",\"isMain\":\"0\"}")).getString("status"));
        return token;
    }

    @Test
    public void job18CabinetListsItsItemsAndOpensEach() throws Exception {
        Activity a = logIn("+998901234567");
        // Closes the welcome dialog that follows the login.
        answer(DISMISS);
        CabinetFragment cabinet = drawer(a, R.id.cabinet, CabinetFragment.class);
        List<String> items = rows(cabinet, R.id.gwslib_list, R.id.text);
        // Eight items run from basic data at row 0 to the calculator at row 7.
        assertEquals(8, items.size());
        assertEquals(str(R.string.basic_data), items.get(0));
        assertEquals(str(R.string.cabinet_calculator), items.get(7));
        Class<?>[] opens = {BasicDataFragment.class, ChangePasswordFragment.class, TouchIdFragment.class,
                MyOrderFragment.class, BankCardFragment.class, AddressFragment.class, null, CalculatorFragment.class};
        for (int i = 0; i < opens.length; i++) {
            clickItem(cabinet, R.id.gwslib_list, i);
            if (opens[i] == null) {
                // No back press is needed here, since the cabinet in this activity stays open
                // underneath.
                screen(next(), CreditOrderFragment.class);
                continue;
            }
            // content() returns the fragment now shown. The class name is the failure message.
            assertTrue(opens[i].getSimpleName(), opens[i].isInstance(content(a)));
            a.onBackPressed();
            cabinet = screen(a, CabinetFragment.class);
        }
    }

    @Test
    public void job19MyOrdersShowsAPlacedOrderWithItsLinesTotalsAndAddresses() throws Exception {
        Activity a = logIn("+998901234567");
        answer(DISMISS);
        String address = newAddress();
        // This places an order for two of product 101, paid cash on delivery to the new address.
        // Its total is 2 × 1,725,000 = 3,450,000.
        JSONObject placed = new JSONObject(post("orderJSON.jsp", "{\"action\":4,\"products\":[{\"id\":\"101\",\"count\":\"2\"}],"
                + "\"couponCode\":\"\",\"giftCode\":\"\",\"shippingMetodId\":\"2\",\"BillingAddressId\":\"" + address
                + "\",\"ShippingAddressId\":\"" + address + "\",\"PaymentMethodSystemName\":\"Payments.CashOnDelivery\",\"bonus\":\"0\"}"));
        assertEquals("0", placed.getString("status"));

        // Row 3 of the cabinet is the orders list.
        clickItem(drawer(a, R.id.cabinet, CabinetFragment.class), R.id.gwslib_list, 3);
        MyOrderFragment orders = screen(a, MyOrderFragment.class);
        String row = rows(orders, R.id.gwslib_list, R.id.text).get(0);
        // The row shows both the waiting status and the total.
        assertTrue(row, row.contains(str(R.string.status_wait)) && row.contains(Api.simpleMoneyFormat("3450000")));
        clickItem(orders, R.id.gwslib_list, 0);
        MyOrderInfoFragment info = screen(a, MyOrderInfoFragment.class);
        // The detail texts arrive after a request, so the test waits until the payer, delivery and
        // payment texts are filled.
        until("the order's details", filled(info, R.id.info_pay, R.id.info_deliver, R.id.info_process_pay));
        assertTrue(text(info, R.id.info_total), text(info, R.id.info_total).contains("Всего: " + Api.simpleMoneyFormat("3450000") + " сум"));
        assertTrue(text(info, R.id.info_process_deliver).contains("Курьером по Ташкенту"));
        assertTrue(text(info, R.id.info_process_pay).contains("Наличными при получении"));
        // The payer is shown last name first.
        assertTrue(text(info, R.id.info_pay).contains("Valiev Ali"));
        assertTrue(text(info, R.id.info_deliver).contains("Chilonzor 5"));
        ViewGroup lines = info.getView().findViewById(R.id.ll_order_product);
        assertEquals(1, lines.getChildCount());
        assertEquals("Смартфон Galaxy A10", ((TextView) lines.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void job20CreditOrderInstalmentIsPaidWithASavedCard() throws Exception {
        Activity a = logIn("+998901234567");
        answer(DISMISS);
        String token = savedCard();
        // Action 5 places a credit order, and the saved card's token ties the instalments to that
        // card.
        JSONObject credit = new JSONObject(post("orderJSON.jsp", "{\"action\":\"5\",\"products\":[{\"id\":\"101\",\"count\":\"1\"}],\"addressId\":\""
                + newAddress() + "\",\"cardToken\":\"" + token + "\",\"paySystemName\":\"Payments.CashOnDelivery\"}"));
        assertEquals("0", credit.getString("status"));

        // Row 6 opens the credit orders in their own activity.
        clickItem(drawer(a, R.id.cabinet, CabinetFragment.class), R.id.gwslib_list, 6);
        Activity co = next();
        CreditOrderFragment orders = screen(co, CreditOrderFragment.class);
        assertTrue(rows(orders, R.id.gwslib_list, R.id.text).get(0).contains("Смартфон Galaxy A10"));
        clickItem(orders, R.id.gwslib_list, 0);
        CODetailFragment detail = screen(co, CODetailFragment.class);
        ViewGroup schedule = detail.getView().findViewById(R.id.ll_credit_order_payment);
        until("the schedule", childrenShown(schedule));
        // The order's schedule has three instalments.
        assertEquals(3, schedule.getChildCount());
        TextView pay = schedule.getChildAt(0).findViewById(R.id.btn_row);
        assertTrue(pay.getText().toString(), pay.getText().toString().startsWith("Оплатить за 1 месяц"));
        pay.performClick();
        settle();

        COPaymentMethodFragment method = screen(co, COPaymentMethodFragment.class);
        clickRow(method, R.id.ll_bank_card_list, 0);
        // Picking the saved card asks for confirmation, and that dialog names the card by its
        // masked number.
        assertTrue(answer(DialogInterface.BUTTON_POSITIVE).contains("8600 *** *** 1234"));
        assertEquals(str(R.string.co_payment_success), answer(DISMISS));
        // After payment the detail screen is shown again with a rebuilt schedule, so it is looked
        // up anew.
        detail = screen(co, CODetailFragment.class);
        schedule = detail.getView().findViewById(R.id.ll_credit_order_payment);
        until("the schedule", childrenShown(schedule));
        String paid = ((TextView) schedule.getChildAt(0).findViewById(R.id.text)).getText().toString();
        // The first instalment now reads as paid.
        assertTrue(paid, paid.startsWith("Платеж за 1 месяц"));

        // The session runs out on the screen: paying then asks to authorize.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.MINUTES);
        assertEquals(str(R.string.nl_please_auth), answer(DISMISS));
        schedule.getChildAt(1).findViewById(R.id.btn_row).performClick();
        // Trying to pay the next instalment after that asks to log in again.
        assertEquals(str(R.string.nl_please_auth), answer(DISMISS));
    }

    @Test
    public void job21AddressesAreAddedViewedEditedAndRemoved() throws Exception {
        Activity a = logIn("+998901234567");
        answer(DISMISS);
        clickItem(drawer(a, R.id.cabinet, CabinetFragment.class), R.id.gwslib_list, 5);
        AddressFragment list = screen(a, AddressFragment.class);
        loaded();
        ViewGroup rows = list.getView().findViewById(R.id.ll_address_list);
        // The user starts with no addresses, checked only after loaded() so the list has had its
        // reply.
        assertEquals(0, rows.getChildCount());

        click(list, R.id.ll_new_address);
        AddressAddFragment add = screen(a, AddressAddFragment.class);
        fillAddress(add, "Ali", "+99890123456");
        click(add, R.id.btn_add_address);
        // A number one digit short is refused as incorrect.
        assertEquals(str(R.string.incorrect_phone_number), answer(DISMISS));
        type(add, R.id.adr_phone, "+998 90 123 45 67");
        click(add, R.id.btn_add_address);
        assertEquals(str(R.string.address_suces_add), answer(DialogInterface.BUTTON_POSITIVE));
        list = screen(a, AddressFragment.class);
        clickRow(list, R.id.ll_address_list, 0);
        AddressInfoFragment info = screen(a, AddressInfoFragment.class);
        assertEquals("Valiev Ali", text(info, R.id.tv_user_name));
        // The phone is stored without spaces, although it was typed with them.
        assertEquals("+998901234567", text(info, R.id.tv_phone_number));
        assertEquals("Bunyodkor 1", text(info, R.id.tv_address2));

        click(info, R.id.btn_edit);
        add = screen(a, AddressAddFragment.class);
        type(add, R.id.adr_name, "Vali");
        click(add, R.id.btn_save_address);
        // The same form, opened through btn_edit, saves changes with btn_save_address.
        assertEquals(str(R.string.address_suces_changed), answer(DialogInterface.BUTTON_POSITIVE));
        list = screen(a, AddressFragment.class);
        rows = list.getView().findViewById(R.id.ll_address_list);
        until("the address", childrenShown(rows));
        // The list is rebuilt after the save, so the test waits for a row before reading the
        // changed first name.
        assertEquals("Valiev Vali", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // The add-only form, as the credit application's address step opens it.
        Mold.addContent(a, AddressNewFragment.newInstance());
        AddressNewFragment more = screen(a, AddressNewFragment.class);
        fillAddress(more, "Olim", "+998901112233");
        click(more, R.id.btn_add_address);
        assertEquals(str(R.string.address_suces_add), answer(DialogInterface.BUTTON_POSITIVE));
        list = screen(a, AddressFragment.class);
        // The wait is for exactly two rows, because the old list may still show one.
        until("two addresses", childrenShown(list.getView().<ViewGroup>findViewById(R.id.ll_address_list), 2));

        clickRow(list, R.id.ll_address_list, 0);
        click(screen(a, AddressInfoFragment.class), R.id.btn_edit);
        // Removing the first address leaves only the one added through the add-only form.
        click(screen(a, AddressAddFragment.class), R.id.btn_remove_address);
        assertEquals(str(R.string.address_suces_remove), answer(DialogInterface.BUTTON_POSITIVE));
        list = screen(a, AddressFragment.class);
        until("one address", childrenShown(rows = list.getView().<ViewGroup>findViewById(R.id.ll_address_list), 1));
        assertEquals("Valiev Olim", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void job22BankCardIsAddedWithTheHolderSmsShowsItsBalanceRenamedAndRemoved() throws Exception {
        Activity a = logIn("+998901234567");
        answer(DISMISS);
        clickItem(drawer(a, R.id.cabinet, CabinetFragment.class), R.id.gwslib_list, 4);
        BankCardFragment list = screen(a, BankCardFragment.class);
        click(list, R.id.ll_new_bank_card);
        BankCardAddFragment add = screen(a, BankCardAddFragment.class);
        type(add, R.id.card_name, "Salary");
        type(add, R.id.card_number, "860012341234123");
        type(add, R.id.card_validity_period, "07/27");
        click(add, R.id.btn_save_bank_card);
        // A 15-digit card number is refused before any SMS is sent.
        assertEquals(str(R.string.checkout_invalid_credit_card_number), answer(DISMISS));
        type(add, R.id.card_number, "8600123412341234");
        click(add, R.id.btn_save_bank_card);
        // Accepts the dialog that follows the SMS sent for the 16-digit number.
        answer(DialogInterface.BUTTON_POSITIVE);
        type(add, R.id.sms_code, server.lastSmsCode("8600123412341234"));
        // The card is saved through the button with id btn_add_address on this screen.
        click(add, R.id.btn_add_address);
        answer(DialogInterface.BUTTON_POSITIVE);

        list = screen(a, BankCardFragment.class);
        ViewGroup rows = list.getView().findViewById(R.id.ll_bank_card_list);
        until("the card", childrenShown(rows));
        // The list shows the number masked as 8600 *** *** 1234.
        assertEquals("8600 *** *** 1234", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // The balance comes in a separate reply, so the test waits for the row's detail to show
        // the card's name with its balance.
        until("the balance", textShown(rows, str(R.string.bank_card_balance, "Salary", Api.moneyFormat("5000000"))));
        clickRow(list, R.id.ll_bank_card_list, 0);
        BankCardEditFragment edit = screen(a, BankCardEditFragment.class);
        click(edit, R.id.btn_edit);
        type(edit, R.id.bank_card_name, "Main");
        click(edit, R.id.btn_save_bank_card);
        // Accepting the saved dialog returns to the list, which shows the new name.
        answer(DialogInterface.BUTTON_POSITIVE);
        list = screen(a, BankCardFragment.class);
        until("the renamed card", textShown(list.getView().<ViewGroup>findViewById(R.id.ll_bank_card_list),
                str(R.string.bank_card_balance, "Main", Api.moneyFormat("5000000"))));

        clickRow(list, R.id.ll_bank_card_list, 0);
        click(screen(a, BankCardEditFragment.class), R.id.btn_remove_bank_card);
        answer(DialogInterface.BUTTON_POSITIVE);
        list = screen(a, BankCardFragment.class);
        // After removal, loaded() waits for the list to reload before asserting that it is empty.
        loaded();
        assertEquals(0, list.getView().<ViewGroup>findViewById(R.id.ll_bank_card_list).getChildCount());
    }

    @Test
    public void job23BasicDataShowsAndSavesTheNames() throws Exception {
        Activity a = logIn("+998901234567");
        answer(DISMISS);
        CabinetFragment cabinet = drawer(a, R.id.cabinet, CabinetFragment.class);
        clickItem(cabinet, R.id.gwslib_list, 0);
        BasicDataFragment data = screen(a, BasicDataFragment.class);
        loaded();
        // The fields show the names the server holds for the demo user.
        assertEquals("Demo", text(data, R.id.et_first_name));
        assertEquals("User", text(data, R.id.et_last_name));
        type(data, R.id.et_first_name, "Dilshod");
        type(data, R.id.et_last_name, "Karimov");
        click(data, R.id.btn_save_basic_data);
        assertEquals(str(R.string.basic_data_success_changed), answer(DialogInterface.BUTTON_POSITIVE));

        // Reopening the screen reads the names back from the server, not from the form just
        // edited.
        clickItem(screen(a, CabinetFragment.class), R.id.gwslib_list, 0);
        data = screen(a, BasicDataFragment.class);
        loaded();
        assertEquals("Dilshod", text(data, R.id.et_first_name));
        assertEquals("Karimov", text(data, R.id.et_last_name));
        // Saving also updates the user kept in memory.
        assertEquals("Dilshod", Gateway.instance.getUser().firstName);
    }

    @Test
    public void job24ChangedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        // A second demo user, whose password is 123456 here.
        Activity a = logIn("+998901112233");
        answer(DISMISS);
        clickItem(drawer(a, R.id.cabinet, CabinetFragment.class), R.id.gwslib_list, 1);
        ChangePasswordFragment change = screen(a, ChangePasswordFragment.class);
        type(change, R.id.old_password, "123456");
        type(change, R.id.new_password, "654321");
        type(change, R.id.password_confirmation, "654312");
        click(change, R.id.btn_change_password);
        // The confirmation differs from the new password in two digits, so the change is refused.
        assertEquals(str(R.string.password_do_not_match), answer(DISMISS));
        type(change, R.id.password_confirmation, "654321");
        click(change, R.id.btn_change_password);
        assertEquals(str(R.string.password_success_changed), answer(DialogInterface.BUTTON_POSITIVE));
        screen(a, CabinetFragment.class);
        User user = Gateway.instance.getUser();
        assertEquals("654321", user.password);
        // The user record after the change still holds this user's bonus and VIP card number.
        assertEquals("50000", user.bonus);
        assertEquals("7000000000001", user.vipCard);

        Fragment f = content(launch());
        logIn(f, "+998901112233");
        // Logging in on a new launch the same way as before is now refused.
        assertEquals("Неверный логин или пароль", answer(DISMISS));
        type(f, R.id.password, "654321");
        click(f, R.id.login);
        screen(next(), HomeFragment.class);
    }

    @Test
    public void job25VipClientShowsTheCardAndTheBonusHistory() throws Exception {
        Activity a = logIn("+998901112233");
        answer(DISMISS);
        // An order pays 12,500 with bonus: the bonus goes down and no bonus is earned by it.
        String adr = newAddress();
        // This order spends 12,500 of bonus on product 106.
        assertEquals("0", new JSONObject(post("orderJSON.jsp", "{\"action\":4,\"products\":[{\"id\":\"106\",\"count\":\"1\"}],"
                + "\"shippingMetodId\":\"1\",\"BillingAddressId\":\"" + adr + "\",\"ShippingAddressId\":\"" + adr + "\","
                + "\"PaymentMethodSystemName\":\"Payments.UzCard\",\"bonus\":\"12500\"}")).getString("status"));
        // Logging in again brings the user's data up to date after the order.
        a = logIn("+998901112233");
        drawer(a, R.id.cabinet, CabinetFragment.class);
        // The cabinet's VIP_CARD case, which its list does not offer.
        Mold.addContent(a, VipClientFragment.newInstance());
        VipClientFragment vip = screen(a, VipClientFragment.class);
        loaded();
        assertEquals(str(R.string.vip_card_code, "7000000000001"), text(vip, R.id.vip_card_code));
        assertTrue(text(vip, R.id.vip_info).contains("VIP-карта даёт бонусы"));
        String history = text(vip, R.id.vip_card_info);
        // The log lists the one bonus earned; the total is what is left.
        assertTrue(history, history.startsWith(str(R.string.vip_card_0, Api.moneyFormat2(new BigDecimal("50000"))) + "\n\n"
                + str(R.string.vip_total_bonus, Api.moneyFormat2(new BigDecimal("37500")))));
    }

    @Test
    public void job28AboutShowsTheInfoPagesTheServerSends() throws Exception {
        Activity a = logIn("+998901234567");
        answer(DISMISS);
        AboutFragment about = drawer(a, R.id.about, AboutFragment.class);
        // The server sends five pages. The loop below opens each in list order.
        assertEquals(5, rows(about, R.id.gwslib_list, R.id.text).size());
        // A word each page's body must contain, in the same order as the list rows.
        String[] bodies = {"оферты", "Наличными", "Доставка", "Как оформить", "Интернет-магазин"};
        for (int i = 0; i < bodies.length; i++) {
            clickItem(about, R.id.gwslib_list, i);
            WebFragment web = screen(a, WebFragment.class);
            loaded();
            WebView v = web.getView().findViewById(R.id.web_view);
            // The body is read from the data last loaded into the WebView, as recorded by
            // Robolectric's shadow.
            String body = shadowOf(v).getLastLoadDataWithBaseURL().data;
            assertTrue(body, body.contains(bodies[i]));
            a.onBackPressed();
            about = screen(a, AboutFragment.class);
        }
    }
}
