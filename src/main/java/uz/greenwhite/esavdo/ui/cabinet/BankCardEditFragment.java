/*
 * Shows a saved card passed in as an ArgBankCard argument and lets the user rename it or delete
 * it. An info panel shows the name and a masked number, and an edit panel holds a name field with
 * the masked number and expiry. The fragment is itself the click listener for its three buttons,
 * and each click first passes the auth dialog check. Renaming posts action "8" with the stored
 * number and expiry plus the new name, and deleting posts action "9" with the card id; both close
 * the screen once the success dialog is confirmed. Back on the edit panel returns to the info
 * panel instead of leaving.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.common.ArgBankCard;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class BankCardEditFragment extends MyMoldContentFragment implements View.OnClickListener {

    /**
     * The card goes in as a parcelable argument and getArgBankCard reads it back, so it survives
     * fragment recreation with the rest of the arguments.
     */
    public static BankCardEditFragment newInstance(ArgBankCard arg) {
        return Mold.parcelableArgumentNewInstance(BankCardEditFragment.class, arg);
    }

    public ArgBankCard getArgBankCard() {
        return Mold.parcelableArgument(this);
    }

    /**
     * Shared by save and remove; onStop tells it to stop listening.
     */
    private final JobMate jobMate = new JobMate();

    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_bank_card_edit);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both panels are reset on each activity creation, so the screen always opens on the info
        // panel.
        vsRoot.id(R.id.ll_bank_card_info).setVisibility(View.VISIBLE);
        vsRoot.id(R.id.ll_bank_card_edit).setVisibility(View.GONE);

        ArgBankCard arg = getArgBankCard();

        String name = this.getString(R.string.name_card);
        name += " <b>" + arg.item.name + "</b>";

        String cardNumber = this.getString(R.string.card_number);
        String number = arg.item.cardNumber;
        // The stored number must have at least 4 characters, or substring throws;
        // "8600123456789012" becomes "8600 *** *** 9012".
        String firstFour = number.substring(0, 4);
        String lastFour = number.substring(number.length() - 4, number.length());
        cardNumber += " <b>" + firstFour + " *** *** " + lastFour + "</b>";
        vsRoot.textView(R.id.info_title).setText(Html.fromHtml(name + "<br/>" + cardNumber));

        vsRoot.id(R.id.btn_edit).setOnClickListener(this);
        vsRoot.id(R.id.btn_save_bank_card).setOnClickListener(this);
        vsRoot.id(R.id.btn_remove_bank_card).setOnClickListener(this);

        vsRoot.editText(R.id.bank_card_name).setText(arg.item.name);

        // The edit panel header reuses the same masked form computed for the info panel.
        String cardNumberEdit = this.getString(R.string.card_number);
        cardNumberEdit += " <b>" + firstFour + " *** *** " + lastFour + "</b>";

        String validityPeriod = this.getString(R.string.validity_period);
        String month = arg.item.month;
        String year = arg.item.year;
        validityPeriod += " <b>" + month + "/" + year + "</b>";
        // The expiry is shown exactly as stored, joined with a slash.
        vsRoot.textView(R.id.edit_title).setText(Html.fromHtml(cardNumberEdit + "<br/>" + validityPeriod));
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
    }

    @Override
    public void onClick(View v) {
        // The auth check gates all three buttons, including edit, which only switches panels.
        if (UIApi.showAouthDialog(getActivity())) {
            return;
        }

        // Any other view id falls through and does nothing.
        switch (v.getId()) {
            case R.id.btn_edit:
                edit();
                break;

            case R.id.btn_save_bank_card:
                save();
                break;

            case R.id.btn_remove_bank_card:
                remove();
                break;

        }
    }

    private void edit() {
        vsRoot.id(R.id.ll_bank_card_info).setVisibility(View.GONE);
        vsRoot.id(R.id.ll_bank_card_edit).setVisibility(View.VISIBLE);
    }

    /**
     * Deletion is requested at once, with no confirmation step, using only the card id.
     */
    private void remove() {
        ArgBankCard cardItem = getArgBankCard();

        Map<String, String> params = new HashMap<>();
        params.put("73eb65ec486bd1ac4afd696002089508", "YOUR_API_VALUE");
        params.put("1a0c96ff8c269c287f7388333e430336", "YOUR_APP_VALUE");
        params.put("action", "9");
        params.put("id", cardItem.item.id);

        ActionJob job = ActionJob.newInstance("userSetJSON.jsp", params);

        UIHelper.jobMateExecuteWidthDialog(this, jobMate, job, R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if ("0".equals(object.getString("status"))) {
                                UI.dialog().title("").message(object.getString("msg")).positive(R.string.ok, new Command() {
                                    @Override
                                    public void apply() {
                                        Mold.popContent(getActivity());
                                    }
                                }).show(getActivity());
                            } else {
                                // Unlike save, a failed delete always shows the generic text and
                                // ignores any server message.
                                UI.appMsgAlert(getActivity(), getString(R.string.something_is_wrong_try_again));
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.appMsgAlert(getActivity(), e);
            }
        });
    }

    /**
     * Renaming resends the stored number, year and month with the new name under action "8",
     * without any tokens; an empty name stops it before any request.
     */
    private void save() {
        String name = vsRoot.editText(R.id.bank_card_name).getText().toString();
        if (TextUtils.isEmpty(name)) {
            UI.appMsgAlert(getActivity(), R.string.card_ame_is_empty);
            return;
        }

        ArgBankCard arg = getArgBankCard();

        Map<String, String> param = new HashMap<>();
        param.put("73eb65ec486bd1ac4afd696002089508", "YOUR_API_VALUE");
        param.put("1a0c96ff8c269c287f7388333e430336", "YOUR_APP_VALUE");
        param.put("action", "8");
        param.put("cardNumber", arg.item.cardNumber);
        param.put("cardYear", arg.item.year);
        param.put("cardMonth", arg.item.month);
        param.put("cardName", name);

        ActionJob job = ActionJob.newInstance("userSetJSON.jsp", param);

        UIHelper.jobMateExecuteWidthDialog(this, jobMate, job)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {

                            JSONObject object = new JSONObject(result);
                            if ("0".equals(object.getString("status"))) {
                                UI.dialog().title("").message(object.getString("msg")).positive(R.string.ok, new Command() {
                                    @Override
                                    public void apply() {
                                        Mold.popContent(getActivity());
                                    }
                                }).show(getActivity());
                            } else {
                                // The server's "msg" replaces the generic text only when the key
                                // is present.
                                String message = getString(R.string.something_is_wrong_try_again);
                                if (object.has("msg")) {
                                    message = object.getString("msg");
                                }
                                UI.appMsgAlert(getActivity(), message);
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.appMsgAlert(getActivity(), e);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

    /**
     * Returning true consumes back while the edit panel is showing; false lets the host handle
     * back as usual.
     */
    @Override
    public boolean onBackPressed() {
        if (vsRoot.id(R.id.ll_bank_card_info).getVisibility() == View.GONE) {
            vsRoot.id(R.id.ll_bank_card_info).setVisibility(View.VISIBLE);
            vsRoot.id(R.id.ll_bank_card_edit).setVisibility(View.GONE);
            return true;
        }

        return false;
    }
}
