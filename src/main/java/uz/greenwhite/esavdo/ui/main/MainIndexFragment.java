/*
 * Drawer menu for the main index screen. Menu taps become the HOME to LOGIN codes, make() turns a
 * code into a content fragment, and showContent swaps that fragment in. Cabinet, login and exit
 * items are shown or hidden by authorization state. On start, if the ArgMain showDialog flag is
 * set, stored notifications are replayed as a chain of dialogs, and the server is asked to remove
 * each one as it appears. Back from Cabinet or About returns home; back from Home asks before
 * sending the user to the launcher.
 */
package uz.greenwhite.esavdo.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Database;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Message;
import uz.greenwhite.esavdo.common.ArgMain;
import uz.greenwhite.esavdo.ui.authorization.LoginFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.error.AppError;
import uz.greenwhite.lib.job.JobApi;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.mold.MoldContentFragment;
import uz.greenwhite.lib.mold.MoldIndexFragment;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class MainIndexFragment extends MoldIndexFragment implements View.OnClickListener {

    /**
     * Content codes stored in ArgMain.content and read by make(); any other value makes make()
     * throw.
     */
    public static final int HOME = 0;
    public static final int CABINET = 1;
    public static final int ABOUT = 2;
    public static final int EXIT = 3;
    public static final int LOGIN = 4;

    public static void open(Activity activity, ArgMain arg) {
        Mold.openIndex(activity, MainIndexFragment.class, Mold.parcelableArgument(arg));
    }

    public static void open(Activity activity) {
        // Without an argument the index opens on HOME, with showDialog as ArgMain's constructor
        // sets it.
        open(activity, new ArgMain(HOME));
    }

    private ViewSetup vsRoot;

    public MainIndexFragment() {
        super();
    }

    public ArgMain getArgMain() {
        return Mold.parcelableArgument(this);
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
        // These are re-evaluated on every start, so coming back after a login or logout shows the
        // right items.
        UIHelper.reloadCardCount();
        vsRoot.id(R.id.cabinet).setVisibility(Gateway.getInstance().isAuthorization() ? View.VISIBLE : View.GONE);
        vsRoot.id(R.id.login).setVisibility(Gateway.getInstance().isAuthorization() ? View.GONE : View.VISIBLE);
        vsRoot.id(R.id.exit).setVisibility(Gateway.getInstance().isAuthorization() ? View.VISIBLE : View.GONE);

        ArgMain arg = getArgMain();
        // The flag is cleared before the store is read, so even a parse failure leaves it off. Any
        // exception is only printed, and the menu keeps working.
        if (arg.showDialog.getValue()) {
            try {
                arg.showDialog.setValue(false);
                String str = Gateway.getInstance().getDatabase().value.message.get();
                MyArray<Message> list = JsonInput.parse(str, Message.JSON_ADAPTER.toArray());
                if (list.nonEmpty()) {
                    showDialog(list, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows list[index] in a non-cancelable dialog, so OK is the only way on. OK opens index + 1;
     * after the last one the stored list is reset to "[]". With three messages, OK on index 2
     * finds size 3 not greater than 3 and clears the store. The removal request is sent when each
     * dialog opens, not when OK is pressed.
     */
    private void showDialog(final MyArray<Message> list, final int index) {
        Message message = list.get(index);
        removeMessage(message.message);
        UI.dialog().title(R.string.notification)
                .message(message.message)
                .cancelable(false)
                .positive(R.string.ok, new Command() {
                    @Override
                    public void apply() {
                        if (list.size() > index + 1) {
                            showDialog(list, index + 1);
                        } else {
                            Gateway.getInstance().getDatabase().value.message.set("[]");
                        }
                    }
                }).show(getActivity());
    }

    /**
     * Returns silently for users who are not authorized. Otherwise it posts action 3 with the
     * message text to push.jsp as a JSON string map. This is fire and forget: there is no done or
     * fail handler.
     */
    private void removeMessage(String message) {
        Gateway.getInstance().getUser();
        if (!Gateway.getInstance().isAuthorization()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("73eb65ec486bd1ac4afd696002089508", "88f524bfd0cbbe6d1c8a0e844605abd8");
        params.put("1a0c96ff8c269c287f7388333e430336", "117e5d4472f685347724cbb3111179bc");
        params.put("action", "3");
        params.put("message", message);

        JobApi.execute(ActionJob.newInstance("push.jsp",
                JsonOutput.stringify(params, JsonAdapter.STRING.toMap())));
    }

    /**
     * Ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                showContent(HOME);
                break;
            case R.id.login:
                showContent(LOGIN);
                break;
            case R.id.cabinet:
                showContent(CABINET);
                break;
            case R.id.about:
                showContent(ABOUT);
                break;
            case R.id.exit:
                showContent(EXIT);
                break;
        }
    }

    @Override
    protected void onShowDefaultForm() {
        ArgMain arg = getArgMain();
        showContent(arg.content);
    }

    @Override
    public void onDrawerOpened() {
        // The refresh below runs only while not authorized; for an authorized user the items keep
        // what onStart set.
        Gateway.getInstance().getUser();
        if (!Gateway.getInstance().isAuthorization()) {
            UIHelper.reloadCardCount();
            vsRoot.id(R.id.cabinet).setVisibility(Gateway.getInstance().isAuthorization() ? View.VISIBLE : View.GONE);
            vsRoot.id(R.id.login).setVisibility(Gateway.getInstance().isAuthorization() ? View.GONE : View.VISIBLE);
            vsRoot.id(R.id.exit).setVisibility(Gateway.getInstance().isAuthorization() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * make() returns null for codes that don't replace the content area (Cabinet without login,
     * Exit, Login), so the current screen stays.
     */
    private void showContent(int content) {
        MoldContentFragment f = make(content);
        if (f != null) {
            Mold.replaceContent(getActivity(), f);
        }
    }

    private MoldContentFragment make(int content) {
        switch (content) {
            case HOME:
                return HomeFragment.newInstance();
            case CABINET:
                // Cabinet is refused for users who are not authorized, giving null so nothing
                // changes.
                Gateway.getInstance().getUser();
                if (!Gateway.getInstance().isAuthorization()) {
                    return null;
                }
                return CabinetFragment.newInstance();
            case ABOUT:
                return AboutFragment.newInstance();
            case EXIT:
                // Exit only shows a confirmation and returns null. On yes, it empties the card and
                // message stores to "[]" and opens login. On no, nothing happens.
                UI.dialog().title(R.string.warning).message(R.string.main_do_you_want_to_exit).negative(R.string.no, Util.NOOP)
                        .positive(R.string.yes, new Command() {
                            @Override
                            public void apply() {
                                ESavdoApp.logEvent("Onboarding-Exit from app");
                                Database database = Gateway.getInstance().getDatabase();
                                database.value.card.set("[]");
                                database.value.message.set("[]");
                                LoginFragment.open(getActivity());
                            }
                        }).show(getActivity());
                return null;
            case LOGIN:
                LoginFragment.open(getActivity());
                return null;
        }
        // Reached only by codes outside 0 to 4.
        throw AppError.Unsupported();
    }

    /**
     * Returns true when it handles the press and false to let default back handling run. From
     * Home, confirming starts the launcher's main intent, which sends the app to the background
     * rather than finishing it. From Cabinet or About the user is returned to Home.
     */
    @Override
    public boolean onBackPressed() {
        MoldContentFragment f = Mold.getContentFragment(getActivity());
        if (f instanceof HomeFragment) {
            UI.dialog().title(R.string.warning).message(R.string.main_do_you_want_to_exit_in_program).negative(R.string.no, Util.NOOP)
                    .positive(R.string.yes, new Command() {
                        @Override
                        public void apply() {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).show(getActivity());
            return true;
        } else if (f instanceof CabinetFragment || f instanceof AboutFragment) {
            showContent(HOME);
            return true;
        }
        return false;
    }
}
