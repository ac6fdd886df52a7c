/*
 * Gate for actions that need a signed-in user. When Gateway reports no authorization, it shows a
 * dialog whose positive button opens NOLoginFragment and whose negative button does nothing, then
 * returns true so the caller can stop. It returns false and shows nothing when the user is already
 * authorized.
 */
package uz.greenwhite.esavdo.api;

import android.app.Activity;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.ui.not_loged.NOLoginFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;

public class UIApi {

    public static boolean showAouthDialog(final Activity activity) {
        if (!Gateway.instance.isAuthorization()) {
            UI.dialog().title("").message(R.string.nl_please_auth)
                    .negative(R.string.nl_later, Util.NOOP)
                    .positive(R.string.nl_auth, new Command() {

                        @Override
                        public void apply() {
                            NOLoginFragment.open(activity);
                        }
                    })
                    .show(activity);
            return true;
        }

        return false;
    }
}
