/*
 * Launches the app from a clean state and checks two things. The first screen is the login form
 * with its six controls and a hidden toolbar. A phone stored in preferences before launch is
 * filled into the login field.
 */
package uz.esavdo;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import uz.greenwhite.esavdo.AppTest;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.ui.authorization.LoginFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The start: the launcher opens the login screen. README names this as the app's start command. */
public class StartAppTest extends AppTest {

    @Test
    public void freshInstallShowsLogin() throws Exception {
        Activity a = launch();
        LoginFragment login = screen(a, LoginFragment.class);
        for (int id : new int[]{R.id.login_number, R.id.password, R.id.login, R.id.register,
                R.id.forgot_password, R.id.continue_without_authorization}) {
            assertNotNull(login.getView().findViewById(id));
        }
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void savedUsersPhoneIsPrefilled() throws Exception {
        // Stored before launch so the login screen finds it when it builds its form; only the
        // phone is set, the other user fields are empty.
        Gateway.instance.getPrefValue().user.set(new User("", "", "+998901112233", "", ""));
        LoginFragment login = screen(launch(), LoginFragment.class);
        // Spaces are removed before comparing, so the check holds whether or not the field groups
        // the digits.
        assertEquals("+998901112233", text(login, R.id.login_number).replace(" ", ""));
    }
}
