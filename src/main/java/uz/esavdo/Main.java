/*
 * Launcher activity that opens the login screen through LoginFragment.open and then finishes
 * itself, so it leaves no screen of its own behind.
 */
package uz.esavdo;

import android.app.Activity;
import android.os.Bundle;

import uz.greenwhite.esavdo.ui.authorization.LoginFragment;

public class Main extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginFragment.open(this);
        finish();
    }
}
