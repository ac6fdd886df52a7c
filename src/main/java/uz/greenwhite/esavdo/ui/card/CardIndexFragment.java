/*
 * Side menu for the card screen: it shows the card content as the default form and sends each menu
 * item to the main screen, login or sign-out. Entries are toggled by sign-in state: cabinet and
 * exit only for signed-in users, login only for guests. Home, cabinet and about open the main
 * screen with a section number and close this activity. Sign-out first asks for confirmation, then
 * empties the stored card and message lists.
 */
package uz.greenwhite.esavdo.ui.card;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Database;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.common.ArgMain;
import uz.greenwhite.esavdo.ui.authorization.LoginFragment;
import uz.greenwhite.esavdo.ui.main.MainIndexFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.mold.MoldIndexFragment;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CardIndexFragment extends MoldIndexFragment implements View.OnClickListener {

    /**
     * Section numbers passed in ArgMain to tell the main screen which part to open.
     */
    public static final int HOME = 0;
    public static final int CABINET = 1;
    public static final int ABOUT = 2;

    private ViewSetup vsRoot;

    public static void open(Activity context) {
        Mold.openIndex(context, CardIndexFragment.class, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_menu);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIHelper.addCardMenu(this);
        vsRoot.id(R.id.home).setOnClickListener(this);
        vsRoot.id(R.id.cabinet).setOnClickListener(this);
        vsRoot.id(R.id.about).setOnClickListener(this);
        vsRoot.id(R.id.exit).setOnClickListener(this);
        vsRoot.id(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
        // Signed in shows cabinet and exit and hides login; a guest sees only login of the three.
        vsRoot.id(R.id.cabinet).setVisibility(Gateway.instance.isAuthorization() ? View.VISIBLE : View.GONE);
        vsRoot.id(R.id.login).setVisibility(Gateway.instance.isAuthorization() ? View.GONE : View.VISIBLE);
        vsRoot.id(R.id.exit).setVisibility(Gateway.instance.isAuthorization() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDrawerOpened() {
        // Return value is unused; the refresh below runs only for a guest, so it always leaves
        // login visible and cabinet and exit hidden.
        Gateway.instance.getUser();
        if (!Gateway.instance.isAuthorization()) {
            UIHelper.reloadCardCount();
            vsRoot.id(R.id.cabinet).setVisibility(Gateway.instance.isAuthorization() ? View.VISIBLE : View.GONE);
            vsRoot.id(R.id.login).setVisibility(Gateway.instance.isAuthorization() ? View.GONE : View.VISIBLE);
            vsRoot.id(R.id.exit).setVisibility(Gateway.instance.isAuthorization() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onShowDefaultForm() {
        Mold.replaceContent(getActivity(), new CardFragment());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                MainIndexFragment.open(getActivity(), new ArgMain(HOME));
                getActivity().finish();
                break;
            case R.id.cabinet: {
                // A guest's click is ignored and the activity stays open.
                if (!Gateway.instance.isAuthorization()) return;
                MainIndexFragment.open(getActivity(), new ArgMain(CABINET));
                // Finishing after opening the main screen leaves this activity off the back stack.
                getActivity().finish();
            }
            break;
            case R.id.about: {
                MainIndexFragment.open(getActivity(), new ArgMain(ABOUT));
                getActivity().finish();
            }
            break;
            case R.id.exit: {
                UI.dialog().title(R.string.warning).message(R.string.main_do_you_want_to_exit)
                        .negative(R.string.no, Util.NOOP).positive(R.string.yes, new Command() {
                    @Override
                    public void apply() {
                        Database database = Gateway.instance.getDatabase();
                        // Both lists are reset to an empty JSON array before the login screen
                        // opens; this activity is not finished.
                        database.value.card.set("[]");
                        database.value.message.set("[]");
                        LoginFragment.open(getActivity());
                    }
                }).show(getActivity());

            }
            break;
            case R.id.login: {
                LoginFragment.open(getActivity());
            }
            break;
            default:
                break;
        }

    }

}
