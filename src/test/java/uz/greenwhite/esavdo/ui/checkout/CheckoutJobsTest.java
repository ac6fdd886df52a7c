/*
 * Drives the app's checkout screens end to end under Robolectric, through the step helpers
 * inherited from AppTest and the test server. The four tests cover paying for the ordinary cart, a
 * credit cart with a guarantor, a credit request for goods bought elsewhere, and the credit
 * calculator. Each test logs in, or starts as a guest, and reaches the screen under test through
 * the UI. It then asserts on dialog texts and on what the server reports back. The private helpers
 * at the end bundle repeated steps: an address placed through the server, ticking five terms
 * boxes, SMS confirmation of a card, and replaying an activity's return to the foreground.
 */
package uz.greenwhite.esavdo.ui.checkout;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import uz.greenwhite.esavdo.AppTest;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.bean.MyOrder;
import uz.greenwhite.esavdo.ui.authorization.LoginFragment;
import uz.greenwhite.esavdo.ui.cabinet.BankCardAddFragment;
import uz.greenwhite.esavdo.ui.cabinet.CalculatorFragment;
import uz.greenwhite.esavdo.ui.cabinet.MyOrderFragment;
import uz.greenwhite.esavdo.ui.card.CardFragment;
import uz.greenwhite.esavdo.ui.card.CardIndexFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.CheckoutAcceptFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.CheckoutAdvanceMethodFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.CheckoutAttachCardFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.CheckoutCreditDeliverAddFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.CheckoutCreditDeliverFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.CheckoutCreditFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.CheckoutGuarantAcceptFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.CheckoutGuarantCardFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.CheckoutGuarantorFragment;
import uz.greenwhite.esavdo.ui.checkout.pay.CheckoutBankCardFragment;
import uz.greenwhite.esavdo.ui.checkout.pay.CheckoutDeliverFragment;
import uz.greenwhite.esavdo.ui.checkout.pay.CheckoutPInfoFragment;
import uz.greenwhite.esavdo.ui.checkout.pay.CheckoutPaymentMethodFragment;
import uz.greenwhite.esavdo.ui.main.CabinetFragment;
import uz.greenwhite.esavdo.ui.main.HomeFragment;
import uz.greenwhite.esavdo.ui.not_loged.NOLoginFragment;
import uz.greenwhite.esavdo.ui.submit_request.SRAddressFragment;
import uz.greenwhite.esavdo.ui.submit_request.SRAdvanceMethodFragment;
import uz.greenwhite.esavdo.ui.submit_request.SRBankCardFragment;
import uz.greenwhite.esavdo.ui.submit_request.SRCreditFragment;
import uz.greenwhite.esavdo.ui.submit_request.SRUserAcceptFragment;
import uz.greenwhite.esavdo.ui.submit_request.SRUserDataFragment;
import uz.greenwhite.esavdo.ui.submit_request.SubmitRequestFragment;
import uz.greenwhite.lib.mold.Mold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 14-17: checkout of the pay cart, credit checkout, credit for outside goods, calculator. */
public class CheckoutJobsTest extends AppTest {

    @Test
    public void payCartCheckoutPlacesAnOrder() throws Exception {
        // A guest with a line in the local cart opens the total sheet and is asked to log in.
        click(screen(launch(), LoginFragment.class), R.id.continue_without_authorization);
        // Seeds the guest's local cart with one line for product 101, quantity 1, so the cart tab
        // has something to check out before any login.
        Gateway.instance.getDatabase().value.card.set(
                "[{\"id\":\"101\",\"name\":\"Galaxy\",\"price\":\"1500000\",\"creditprice\":\"1500000\",\"quantity\":\"1\",\"shoppingcarttypeid\":\"1\"}]");
        CardIndexFragment.open(next());
        Activity cart = next();
        click(tab(cart), R.id.tv_checkout);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The checkout button inside the total sheet is clicked, not the one on the cart tab. The
        // login prompt only comes from this second step.
        sheet.findViewById(R.id.tv_checkout).performClick();
        assertEquals("Вам необходимо авторизоватся", answer(DialogInterface.BUTTON_POSITIVE));
        // The sheet still showing proves the unauthorised checkout went no further than the
        // prompt.
        assertTrue(sheet.isShowing());
        logIn(screen(next(), NOLoginFragment.class), "+998901234567");
        // Returning from the login screen is replayed on the cart activity, so it runs its resume
        // path again with the session now present.
        backTo(cart);

        // Logged in, the guest's line is in the server cart; checkout asks for an address first.
        click(tab(cart), R.id.tv_checkout);
        // The same two taps as before, now logged in, lead past the prompt to the address step
        // instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_checkout).performClick();
        settle();
        Fragment deliver = screen(cart, CheckoutDeliverFragment.class);
        click(deliver, R.id.add_address);
        Fragment add = screen(next(), CheckoutCreditDeliverAddFragment.class);
        type(add, R.id.adr_name, "Demo");
        type(add, R.id.adr_last_name, "User");
        type(add, R.id.adr_street, "Amir Temur 1");
        type(add, R.id.adr_address, "kv 5");
        type(add, R.id.adr_phone, "+998901234567");
        click(add, R.id.btn_add_address);
        answer(DialogInterface.BUTTON_POSITIVE);
        backTo(cart);
        // Row 0 is the address just saved, since this user had none before.
        clickRow(deliver, R.id.ll_checkout_address, 0);
        pick("Курьером по Ташкенту");

        // UzCard asks for a saved card; one is added with its SMS code and then picked.
        clickRow(screen(cart, CheckoutPaymentMethodFragment.class), R.id.ll_deliver_method, 1);
        click(screen(cart, CheckoutBankCardFragment.class), R.id.add_bank_card);
        Fragment card = screen(cart, BankCardAddFragment.class);
        type(card, R.id.card_name, "Main");
        type(card, R.id.card_number, "8600123412341234");
        type(card, R.id.card_validity_period, "1230");
        click(card, R.id.btn_save_bank_card);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The SMS code is read back from the test server for this card number, not typed as a
        // fixed value.
        type(card, R.id.sms_code, server.lastSmsCode("8600123412341234"));
        click(card, R.id.btn_add_address);
        answer(DialogInterface.BUTTON_POSITIVE);
        clickRow(screen(cart, CheckoutBankCardFragment.class), R.id.ll_bank_card_list, 0);
        CheckoutPInfoFragment review = screen(cart, CheckoutPInfoFragment.class);
        assertEquals("Картой UzCard", text(review, R.id.tv_payment_type));
        // The displayed total is kept so it can be compared with the total the server stores for
        // the order.
        String total = text(review, R.id.pay_total);
        click(review, R.id.tv_checkout);
        assertEquals(str(R.string.checkout_complete), answer(DialogInterface.BUTTON_POSITIVE));

        // The emptied cart leads home; the order is in My orders.
        Activity main = next();
        screen(main, HomeFragment.class);
        main.findViewById(R.id.cabinet).performClick();
        // Item 3 of the cabinet list is the one that opens MyOrderFragment.
        clickItem(screen(main, CabinetFragment.class), R.id.gwslib_list, 3);
        final MyOrderFragment orders = screen(main, MyOrderFragment.class);
        until("the order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.getListItems().nonEmpty();
            }
        });
        // Index 0 is the only order this user has placed, so it is the one just made.
        MyOrder order = orders.getListItems().get(0);
        assertEquals("Payments.UzCard", order.paymentmethodsystemname);
        assertEquals("Курьером по Ташкенту", order.shippingmethod);
        // The stored total is formatted the way the app does, with Api.moneyFormat plus the
        // currency string. It must then match the captured text exactly, so a rounding or format
        // difference fails here.
        assertEquals(Api.moneyFormat(new BigDecimal(order.ordertotal)) + " " + str(R.string.sum), total);
    }

    @Test
    public void creditCartCheckoutWithGuarantor() throws Exception {
        Activity main = logIn("+998901234567");
        // The message of the dialog shown after logging in is read and discarded, so later
        // dialogMessage calls read the dialogs this test provokes.
        dialogMessage();
        // Two phones on the 9-month plan: the credit total is above the guarantor minimum.
        post("userSetJSON.jsp", "{\"action\":\"5\",\"product_id\":\"101\",\"cart_type\":\"3\",\"attribute\":\"72\",\"count\":\"2\"}");
        // The address is created through the server, so row 0 of the delivery address list exists
        // later.
        addAddress();
        CardIndexFragment.open(main);
        Activity cart = next();
        click(tab(cart), R.id.btn_checkout);
        accept(screen(cart, CheckoutAcceptFragment.class));
        // Row 1 of the advance methods is the one that leads to attaching the buyer's card.
        clickRow(screen(cart, CheckoutAdvanceMethodFragment.class), R.id.ll_advance_method, 1);

        // The buyer's card: an expired one is refused, a valid one is confirmed by SMS.
        Fragment attach = screen(cart, CheckoutAttachCardFragment.class);
        codeBeforeExpiry(attach);
        type(attach, R.id.card_number, "8600111122223333");
        // An expiry of 0120 is already past, which triggers the refusal asserted next.
        type(attach, R.id.card_validity_period, "0120");
        click(attach, R.id.btn_get_sms_code);
        assertEquals("Из за истечения срока карты, данная карта не может быть гарантом!", dialogMessage());
        // The same number with a future expiry is accepted and confirmed by its SMS code.
        smsCard(attach, "8600111122223333", "1235");

        // The guarantor, whose card must not be the buyer's.
        Fragment guarantor = screen(cart, CheckoutGuarantorFragment.class);
        type(guarantor, R.id.et_name, "Ali");
        type(guarantor, R.id.et_last_name, "Valiev");
        type(guarantor, R.id.et_phone, "+998907654321");
        click(guarantor, R.id.btn_continue);
        accept(screen(cart, CheckoutGuarantAcceptFragment.class));
        Fragment guarantCard = screen(cart, CheckoutGuarantCardFragment.class);
        codeBeforeExpiry(guarantCard);
        // Reusing the buyer's card number makes the guarantor step refuse it, even with a valid
        // expiry.
        type(guarantCard, R.id.card_number, "8600111122223333");
        type(guarantCard, R.id.card_validity_period, "1235");
        click(guarantCard, R.id.btn_get_sms_code);
        assertEquals("Банковские карты заказчика и поручателя должны быть разными!", dialogMessage());
        smsCard(guarantCard, "8600444455556666", "1235");

        // Picking the address is the last step before the confirmation screen.
        clickRow(screen(cart, CheckoutCreditDeliverFragment.class), R.id.ll_checkout_address, 0);
        CheckoutCreditFragment confirm = screen(cart, CheckoutCreditFragment.class);
        // Only the first four and last four digits of the buyer's card appear in the summary.
        assertTrue(text(confirm, R.id.checkout_information).contains("8600********3333"));
        click(confirm, R.id.btn_confirmation);
        assertEquals(str(R.string.checkout_complete), answer(DialogInterface.BUTTON_POSITIVE));
        screen(next(), HomeFragment.class);
        // The server's credit order list must carry the quantity of 2 posted at the start.
        assertTrue(post("userInfo.jsp?action=10", "credit_order").contains("\"quantity\":\"2\""));
    }

    @Test
    public void creditForOutsideGoods() throws Exception {
        // The VIP client needs no guarantor.
        Activity main = logIn("+998901112233");
        // Discards the post-login dialog as in the credit cart test.
        dialogMessage();
        addAddress();
        // The outside-goods form is pushed straight onto the content, with no menu path to it.
        Mold.addContent(main, SRUserDataFragment.newInstance());
        final Fragment goods = screen(main, SRUserDataFragment.class);
        // Continues only after the client's name has loaded into the form, so the VIP user's data
        // is in place before typing.
        until("the client's name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Vip Client".equals(text(goods, R.id.user_name));
            }
        });
        type(goods, R.id.et_product_name, "Холодильник");
        type(goods, R.id.et_product_price, "3000000");
        type(goods, R.id.et_product_count, "1");
        type(goods, R.id.et_store_address, "Chilonzor 9");
        type(goods, R.id.et_seller_name, "Anvar");
        // A seller phone this short is rejected with the incorrect-number message, and the form
        // stays open for the retry.
        type(goods, R.id.et_seller_phone, "+99890123");
        click(goods, R.id.btn_continue);
        assertEquals(str(R.string.incorrect_phone_number), dialogMessage());
        type(goods, R.id.et_seller_phone, "+998901230000");
        click(goods, R.id.btn_continue);

        // Row 1 of the credit list is the 12-month plan, as the periodcount of 12 checked at the
        // end shows.
        clickRow(screen(main, SRCreditFragment.class), R.id.ll_credit_list, 1);
        // The app is left before the payment methods come back; opened again, it lists them.
        Fragment terms = tick(screen(main, SRUserAcceptFragment.class));
        // Continue is clicked on the view directly and pending transactions are run, so the next
        // screen is requested but the answer is not yet handled. The app is then left and the last
        // started activity is restarted and resumed.
        terms.getView().findViewById(R.id.btn_continue).performClick();
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        leaveApp();
        started.get(started.size() - 1).restart().resume();
        // Back in the app, the advance methods must be listed despite the interruption; row 0 is
        // taken.
        clickRow(screen(main, SRAdvanceMethodFragment.class), R.id.ll_advance_method, 0);
        Fragment srCard = screen(main, SRBankCardFragment.class);
        codeBeforeExpiry(srCard);
        smsCard(srCard, "8600777788889999", "1235");
        clickRow(screen(main, SRAddressFragment.class), R.id.ll_checkout_address, 0);
        Fragment confirm = screen(main, SubmitRequestFragment.class);
        assertTrue(text(confirm, R.id.checkout_information).contains("Холодильник"));
        click(confirm, R.id.btn_confirmation);
        assertEquals("Успешно выполнено!", answer(DialogInterface.BUTTON_POSITIVE));
        screen(next(), HomeFragment.class);
        String credits = post("userInfo.jsp?action=10", "credit_order");
        // Both the product name and the 12 periods must reach the server's credit orders.
        assertTrue(credits.contains("Холодильник") && credits.contains("\"periodcount\":\"12\""));
    }

    @Test
    public void creditCalculator() throws Exception {
        Activity main = logIn("+998901234567");
        dialogMessage();
        main.findViewById(R.id.cabinet).performClick();
        // Item 7 of the cabinet list opens CalculatorFragment.
        clickItem(screen(main, CabinetFragment.class), R.id.gwslib_list, 7);
        Fragment calc = screen(main, CalculatorFragment.class);
        type(calc, R.id.et_price, "1500000");
        // The price field groups digits with spaces as it is typed.
        assertEquals("1 500 000", text(calc, R.id.et_price));
        click(calc, R.id.btn_calculate);
        // With a price but no quantity, calculating is refused.
        assertEquals(str(R.string.not_all_fields_are_filled), dialogMessage());

        // Above the 6-month plan's limit only the 12-month one is offered, with its own advance.
        type(calc, R.id.et_quant, "20");
        click(calc, R.id.btn_calculate);
        assertEquals(1, ((ViewGroup) calc.getView().findViewById(R.id.ll_credit_list)).getChildCount());
        assertEquals(str(R.string.advance_payment, "0"), text(calc, R.id.tv_advance_payment));

        // Both plans of 1 500 000 are usable; the 12-month one is taken on to the application.
        type(calc, R.id.et_quant, "1");
        click(calc, R.id.btn_calculate);
        clickRow(calc, R.id.ll_credit_list, 1);
        // Choosing row 1 shows an advance of 180,000, which is 12% of 1 500 000.
        assertEquals(str(R.string.advance_payment, "180,000"), text(calc, R.id.tv_advance_payment));
        // Submitting carries the price and quantity over to the outside-goods form.
        click(calc, R.id.btn_submit_request);
        Fragment goods = screen(main, SRUserDataFragment.class);
        assertEquals("1 500 000", text(goods, R.id.et_product_price));
        assertEquals("1", text(goods, R.id.et_product_count));
    }

    // ------------------------------------------------------------------ steps

    private static void addAddress() throws Exception {
        // The address fields use the same values the pay-cart test types: address1 is the flat and
        // address2 the street. Id 0 with action 1 creates a new address.
        post("addOrderJSON.jsp", "{\"action\":\"1\",\"id\":\"0\",\"firstName\":\"Demo\",\"lastName\":\"User\","
                + "\"address1\":\"kv 5\",\"address2\":\"Amir Temur 1\",\"phoneNumber\":\"+998901234567\"}");
    }

    /**
     * Returns the fragment shown inside the cart's card_content container, the tab that holds the
     * checkout buttons.
     */
    private static Fragment tab(Activity cart) throws Exception {
        CardFragment f = screen(cart, CardFragment.class);
        // The tab is a child fragment, so pending work is settled before looking it up.
        settle();
        return f.getChildFragmentManager().findFragmentById(R.id.card_content);
    }

    private static void accept(Fragment terms) throws Exception {
        click(tick(terms), R.id.btn_continue);
    }

    /**
     * Checks all five terms boxes, cb_1 to cb_5, and returns the same fragment so a click can
     * follow.
     */
    private static Fragment tick(Fragment terms) {
        for (int id : new int[]{R.id.cb_1, R.id.cb_2, R.id.cb_3, R.id.cb_4, R.id.cb_5}) {
            ((CompoundButton) terms.getView().findViewById(id)).setChecked(true);
        }
        return terms;
    }

    /** A code confirmed before any expiry is typed is refused. */
    private static void codeBeforeExpiry(Fragment f) throws Exception {
        // The code is typed while no expiry has been entered, so the expiry format message is
        // expected rather than a wrong-code one.
        type(f, R.id.sms_code, "1111");
        click(f, R.id.btn_continue);
        assertEquals("Неверный срок периода (MM/YY)!", dialogMessage());
    }

    /** Types a card, asks for its SMS code and confirms it. */
    private void smsCard(Fragment f, String number, String expiry) throws Exception {
        type(f, R.id.card_number, number);
        type(f, R.id.card_validity_period, expiry);
        click(f, R.id.btn_get_sms_code);
        // The dialog announcing the sent code is consumed before the code is read back from the
        // server.
        dialogMessage();
        type(f, R.id.sms_code, server.lastSmsCode(number));
        click(f, R.id.btn_continue);
    }

    /** The activity on top finished: the system stops the one below and starts it again. */
    private static void backTo(Activity a) throws Exception {
        // Pause, stop, restart, start and resume are called in this order, the sequence an
        // activity goes through when the one above it finishes.
        Instrumentation i = new Instrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnStop(a);
        i.callActivityOnRestart(a);
        i.callActivityOnStart(a);
        i.callActivityOnResume(a);
        settle();
    }
}
