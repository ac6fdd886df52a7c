/*
 * Drives the side menu shown next to the credit order screens and shows CreditOrderFragment as the
 * default content. It wires the home, cabinet, about, exit and login entries to this fragment's
 * onClick. Visibility of cabinet, login and exit follows Gateway.instance.isAuthorization(),
 * refreshed in onStart and, for an unauthorized user, whenever the drawer opens. Home, cabinet and
 * about reopen MainIndexFragment with a section code and finish the current activity.
 */
package uz.greenwhite.esavdo.ui.credit_order;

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

public class COIndexFragment extends MoldIndexFragment implements View.OnClickListener {

    /**
     * Section codes passed to MainIndexFragment through ArgMain to choose which section it opens.
     */
    public static final int HOME = 0;
    public static final int CABINET = 1;
    public static final int ABOUT = 2;

    public static void open(Activity activity) {
        Mold.openIndex(activity, COIndexFragment.class, null);
    }

    private ViewSetup vsRoot;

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

    /**
     * Runs on every start, so returning to this screen refreshes the card count and sets the
     * entries by login state: an authorized user sees cabinet and exit, anyone else sees only
     * login.
     */
    @Override public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
        Gateway.instance.getUser();
        vsRoot.id(R.id.cabinet).setVisibility(Gateway.instance.isAuthorization() ? View.VISIBLE : View.GONE);

        vsRoot.id(R.id.login).setVisibility(Gateway.instance.isAuthorization() ? View.GONE : View.VISIBLE);
        vsRoot.id(R.id.exit).setVisibility(Gateway.instance.isAuthorization() ? View.VISIBLE : View.GONE);
    }

    @Override protected void onShowDefaultForm() {
        Mold.replaceContent(getActivity(), new CreditOrderFragment());
    }

    /**
     * Only refreshes when the user is not authorized; for an authorized user, the state set in
     * onStart is left as it is.
     */
    @Override public void onDrawerOpened() {
        Gateway.instance.getUser();
        if (!Gateway.instance.isAuthorization()) {
            UIHelper.reloadCardCount();
            vsRoot.id(R.id.cabinet).setVisibility(Gateway.instance.isAuthorization() ? View.VISIBLE : View.GONE);
            vsRoot.id(R.id.login).setVisibility(Gateway.instance.isAuthorization() ? View.GONE : View.VISIBLE);
            vsRoot.id(R.id.exit).setVisibility(Gateway.instance.isAuthorization() ? View.VISIBLE : View.GONE);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {

            // Opens the main screen at the requested section and finishes this activity so that it
            // does not stay behind it.
            case R.id.home: {
                MainIndexFragment.open(getActivity(), new ArgMain(HOME));
                getActivity().finish();
                return;
            }

            case R.id.cabinet: {
                // Guards the click even though onStart hides this entry for an unauthorized user.
                if (!Gateway.instance.isAuthorization()) {
                    return;
                }

                MainIndexFragment.open(getActivity(), new ArgMain(CABINET));
                getActivity().finish();
                return;
            }

            case R.id.about: {
                MainIndexFragment.open(getActivity(), new ArgMain(ABOUT));
                getActivity().finish();
                return;
            }

            case R.id.exit: {
                // Asks for confirmation first; "No" runs Util.NOOP and leaves everything
                // unchanged.
                UI.dialog().title(R.string.warning).message(R.string.main_do_you_want_to_exit)
                        .negative(R.string.no, Util.NOOP)
                        .positive(R.string.yes, new Command() {
                            @Override public void apply() {
                                Database database = Gateway.instance.getDatabase();
                                // "Yes" resets the stored card and message values to empty JSON
                                // arrays, then opens the login screen.
                                database.value.card.set("[]");
                                database.value.message.set("[]");
                                LoginFragment.open(getActivity());
                            }
                        })
                        .show(getActivity());

                return;
            }

            case R.id.login: {
                // Unlike the other entries, login does not finish the current activity.
                LoginFragment.open(getActivity());
                break;
            }
        }
    }
}
