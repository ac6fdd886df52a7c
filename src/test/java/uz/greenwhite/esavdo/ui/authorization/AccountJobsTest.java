/*
 * Exercises the account screens: log in, continue as a guest, register, recover a password, and
 * log in or register from inside a guest's shopping flow. Each test starts from launch() and types
 * into and clicks the screens in order. It asserts the dialogs shown and the user state that the
 * Gateway singleton keeps afterwards. SMS codes are read back from the test server by the number
 * they were sent to, and that code is what the verification screens need next.
 */
package uz.greenwhite.esavdo.ui.authorization;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import uz.greenwhite.esavdo.AppTest;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.ui.main.HomeFragment;
import uz.greenwhite.esavdo.ui.main.MainIndexFragment;
import uz.greenwhite.esavdo.ui.main.SearchProductFragment;
import uz.greenwhite.esavdo.ui.not_loged.NOLoginFragment;
import uz.greenwhite.esavdo.ui.not_loged.NORegisterFragment;
import uz.greenwhite.esavdo.ui.not_loged.NOVerificationFragment;
import uz.greenwhite.esavdo.ui.product.ProductInfoFragment;
import uz.greenwhite.esavdo.ui.submit_request.SRUserDataFragment;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.MoldContentActivity;
import uz.greenwhite.lib.mold.MoldIndexActivity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1-5: log in, continue as a guest, register, recover the password, log in mid-flow. */
public class AccountJobsTest extends AppTest {

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        Activity a = launch();
        // The app starts in a MoldContentActivity holding LoginFragment. After login, the main
        // screen is a MoldIndexActivity.
        assertTrue(a instanceof MoldContentActivity);
        LoginFragment login = screen(a, LoginFragment.class);

        // A number without its leading plus is refused as an incorrect phone number.
        logIn(login, "998901234567");
        assertEquals(str(R.string.incorrect_phone_number), dialogMessage());

        // The spaced form with a plus is accepted. It is stored below without spaces.
        type(login, R.id.login_number, "+998 90 123 45 67");
        click(login, R.id.login);
        Activity main = next();
        assertTrue(main instanceof MoldIndexActivity);
        screen(main, HomeFragment.class);
        User user = Gateway.instance.getUser();
        assertEquals("+998901234567", user.phone);
        // A successful login leaves a non-empty auth token on the user.
        assertFalse(user.authToken.isEmpty());
        // The welcome message fetched at login is shown once the main screen opens.
        assertEquals("Добро пожаловать!", dialogMessage());
    }

    @Test
    public void continueWithoutAuthorization() throws Exception {
        LoginFragment login = screen(launch(), LoginFragment.class);
        click(login, R.id.continue_without_authorization);

        Activity main = next();
        screen(main, HomeFragment.class);
        assertFalse(Gateway.instance.isAuthorization());
        MainIndexFragment index = (MainIndexFragment) ((MoldIndexActivity) main).getIndexFragment();
        // As a guest, the drawer offers login and hides the cabinet and exit items.
        assertEquals(View.VISIBLE, index.getView().findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, index.getView().findViewById(R.id.cabinet).getVisibility());
        assertEquals(View.GONE, index.getView().findViewById(R.id.exit).getVisibility());
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        click(screen(launch(), LoginFragment.class), R.id.register);
        RegisterFragment register = screen(next(), RegisterFragment.class);
        type(register, R.id.first_name, "Ali");
        type(register, R.id.last_name, "Ali");
        type(register, R.id.phone, "+998 90 555 44 33");
        click(register, R.id.btn_get_sms_code);
        // With the last name equal to the first name, the SMS request is refused with
        // name_and_surname_error. Changing the last name lets it through.
        assertEquals(str(R.string.name_and_surname_error), dialogMessage());

        type(register, R.id.last_name, "Valiyev");
        click(register, R.id.btn_get_sms_code);
        // The confirmation names the number without spaces. Pressing its positive button moves on
        // to verification.
        assertEquals("SMS-код отправлен на номер +998905554433", answer(BUTTON_POSITIVE));

        VerificationFragment verify = screen(next(), VerificationFragment.class);
        // The code the test server sent to this number is the one verification accepts.
        type(verify, R.id.sms_code, server.lastSmsCode("+998905554433"));
        type(verify, R.id.password, "secret1");
        type(verify, R.id.confrm_password, "secret1");
        click(verify, R.id.btn_register);

        screen(next(), HomeFragment.class);
        User user = Gateway.instance.getUser();
        // After registration, the stored user holds the names, the phone and the password just
        // set.
        assertEquals("Ali Valiyev +998905554433 secret1", user.firstName + " " + user.lastName + " " + user.phone + " " + user.password);
        assertTrue(Gateway.instance.isAuthorization());
    }

    @Test
    public void recoverPasswordWithSmsCode() throws Exception {
        click(screen(launch(), LoginFragment.class), R.id.forgot_password);
        RecoveryFragment recovery = screen(next(), RecoveryFragment.class);
        type(recovery, R.id.phone, "+998 90 123 45 67");
        click(recovery, R.id.btn_get_sms_code);
        answer(BUTTON_POSITIVE);

        VerificationFragment verify = screen(next(), VerificationFragment.class);
        type(verify, R.id.sms_code, server.lastSmsCode("+998901234567"));
        type(verify, R.id.password, "newpass");
        type(verify, R.id.confrm_password, "newpas");
        click(verify, R.id.btn_register);
        // A confirmation that differs from the password is refused with password_do_not_match.
        assertEquals(str(R.string.password_do_not_match), dialogMessage());

        type(verify, R.id.confrm_password, "newpass");
        click(verify, R.id.btn_register);
        screen(next(), HomeFragment.class);

        // The next start logs in with the new password.
        LoginFragment login = screen(launch(), LoginFragment.class);
        // The next launch fills in the last number. The field shows it with spaces, so they are
        // stripped before comparing.
        assertEquals("+998901234567", text(login, R.id.login_number).replace(" ", ""));
        type(login, R.id.password, "newpass");
        click(login, R.id.login);
        screen(next(), HomeFragment.class);
        assertEquals("newpass", Gateway.instance.getUser().password);
    }

    @Test
    public void logInMidFlowUploadsTheGuestCart() throws Exception {
        click(screen(launch(), LoginFragment.class), R.id.continue_without_authorization);
        Activity main = next();
        click(screen(main, HomeFragment.class), R.id.ll_search);
        final SearchProductFragment search = screen(main, SearchProductFragment.class);
        EditText keyword = search.getHeader().findViewById(R.id.search);
        keyword.setText("Galaxy");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search results arrive asynchronously, so the test waits until the list has items before
        // clicking the first.
        until("search results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.getListItems().nonEmpty();
            }
        });
        ((ListView) search.getView().findViewById(R.id.gwslib_list)).performItemClick(null, 0, 0);

        // As a guest the product goes to the local cart; Submit request then asks to log in.
        ProductInfoFragment product = screen(main, ProductInfoFragment.class);
        type(product, R.id.product_count, "2");
        click(product, R.id.add_to_card);
        click(product, R.id.btn_submit_request);
        // A guest has no profile data. This prompt is accepted before the request form shows.
        answer(BUTTON_POSITIVE); // a guest has no profile data
        click(screen(main, SRUserDataFragment.class), R.id.btn_continue);
        // Continuing the request as a guest asks to log in. Accepting opens the login screen in a
        // new activity.
        assertEquals(str(R.string.nl_please_auth), answer(BUTTON_POSITIVE));

        final NOLoginFragment login = screen(next(), NOLoginFragment.class);
        type(login, R.id.login_number, "+998 90 123 45 67");
        click(login, R.id.login);
        // A missing password is refused with enter_all_fields.
        assertEquals(str(R.string.enter_all_fields), dialogMessage());

        type(login, R.id.password, "123456");
        click(login, R.id.login);
        // A successful login finishes the login screen's activity. The test waits for that before
        // checking state.
        until("the login screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getActivity().isFinishing();
            }
        });
        assertTrue(Gateway.instance.isAuthorization());
        // The cart now comes from the server, which holds the guest's line.
        MyArray<Card> cart = JsonInput.parse(Gateway.instance.getDatabase().value.card.get(), Card.JSON_ADAPTER.toArray());
        assertEquals(1, cart.size());
        // The server's cart holds the guest's line as id 101, quantity 2, type 1. The images are
        // filled in by the server, since the check on them follows.
        assertEquals("101 2 1", cart.get(0).id + " " + cart.get(0).quantity + " " + cart.get(0).shoppingcarttypeid);
        assertTrue(cart.get(0).images.nonEmpty());
    }

    /** The guest flow's registration shows the server's own reason when it is refused. */
    @Test
    public void midFlowRegistrationShowsTheServersRefusal() throws Exception {
        click(screen(launch(), LoginFragment.class), R.id.continue_without_authorization);
        Activity main = next();
        screen(main, HomeFragment.class);
        // The log-in prompt is opened directly, without going through a screen that needs
        // authorization.
        UIApi.showAouthDialog(main);
        answer(BUTTON_POSITIVE);
        Activity auth = next();
        click(screen(auth, NOLoginFragment.class), R.id.register);
        NORegisterFragment register = screen(auth, NORegisterFragment.class);
        type(register, R.id.first_name, "Demo");
        type(register, R.id.last_name, "User");
        type(register, R.id.phone, "+998901234567");
        click(register, R.id.btn_get_sms_code);
        answer(BUTTON_POSITIVE);

        NOVerificationFragment verify = screen(auth, NOVerificationFragment.class);
        type(verify, R.id.sms_code, server.lastSmsCode("+998901234567"));
        type(verify, R.id.password, "654321");
        type(verify, R.id.confrm_password, "654321");
        click(verify, R.id.btn_register);
        // The demo number is already registered, so the server's own message is shown and the user
        // stays a guest.
        assertEquals("Этот номер уже зарегистрирован", answer(DISMISS));
        assertFalse(Gateway.instance.isAuthorization());
    }
}
