/*
 * Base class for content screens that end the session on a timer. Each start posts a delayed task.
 * When the task fires, the stored user is cut down to its phone number, the saved card and message
 * lists are reset to empty JSON arrays, and a dialog offers to sign in again. onStop removes the
 * pending task, so the countdown restarts from zero every time the screen becomes visible.
 */
package uz.greenwhite.esavdo.ui;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.kernel.Database;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.kernel.PrefValue;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.ui.not_loged.NOLoginFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.mold.MoldContentFragment;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;

public abstract class MyMoldContentFragment extends MoldContentFragment {

    /**
     * Created on the thread that builds the fragment, normally the main thread, so the timed task
     * runs there and may touch views.
     */
    private final Handler handler = new Handler();



    // Session expires after 30 minutes: the user is logged out and asked to authorize again
    @Override
    public void onStart() {
        super.onStart();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAuthDialogIsAuth();
            }
        }, 1800000);
    }
    /**
     * The session is cleared before the attachment check, so the logout happens even when no
     * dialog can be shown. Any exception is printed and swallowed, which leaves no dialog.
     */
    private void showAuthDialogIsAuth(){
        try{
            final PrefValue prefValue = Gateway.instance.getPrefValue();
            final User user = Gateway.instance.getUser();
            prefValue.user.set(new User("", "", user.phone, "", "","",""));
            final Database database = Gateway.instance.getDatabase();
            database.value.card.set("[]");
            database.value.message.set("[]");
            FragmentActivity activity=getActivity();
            if(isAdded() && activity!=null)
                showAuthDialog();
        }catch (Exception e){
            System.out.println(e.getMessage());
        }

    }
    /**
     * Protected so subclasses can change the prompt. The negative button does nothing and the
     * positive one opens NOLoginFragment.
     */
    protected void showAuthDialog(){
        UI.dialog().title("")
                .message(R.string.nl_please_auth)
                .negative(R.string.nl_later, Util.NOOP)
                .positive(R.string.nl_auth, new Command() {
                    @Override
                    public void apply() {
                        NOLoginFragment.open(getActivity());
                    }
                })
                .show(getActivity());
    }
    @Override
    public void onStop() {
        super.onStop();
        // A stopped screen's timer is dropped; the next start sets a new one.
        handler.removeCallbacksAndMessages(null);
    }

}
