/*
 * Cabinet screen that lists the saved bank cards. On every onStart it refreshes the card count,
 * fetches the list behind a wait dialog and rebuilds the rows in result. For each row, showBalance
 * starts its own request that later replaces the row's detail text with the name and balance. Taps
 * on a row or on the new-card button first go through UIApi.showAouthDialog, which stops the
 * navigation when it returns true. The list request and the balance requests share jobMate, which
 * stops listening in onStop.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.esavdo.common.ArgBankCard;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.GWSLOG;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

/**
 * Lists the user's saved bank cards and leads either to the add form or to one card's details.
 */
public class BankCardFragment extends MyMoldContentFragment {

    private final JobMate jobMate = new JobMate();
    /**
     * This is set in onCreateView. The click setup and result both read it, so they need the view
     * to exist.
     */
    private ViewSetup vsRoot;

    public static BankCardFragment newInstance() {
        return new BankCardFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_bank_card);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle2(getActivity(), R.string.bank_cards);

        vsRoot.id(R.id.ll_new_bank_card)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A true result means the sign-in dialog is handling the tap, so the add
                        // screen is not opened.
                        if (UIApi.showAouthDialog(getActivity())) {
                            return;
                        }
                        Mold.addContent(getActivity(), BankCardAddFragment.newInstance());
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();

        // The fetch runs on every start, so the list picks up adds, renames and removals made on
        // the screens above.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance(Const.N_BANK_CARDS, "bank_card"),
                R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        // The reply is parsed as a JSON array of BankCard and passed on to result.
                        result(JsonInput.parse(result, BankCard.JSON_ADAPTER.toArray()));
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.appMsgAlert(getActivity(), err);
                    }
                });
    }

    private void result(MyArray<BankCard> cards) {
        final LinearLayout ll_bank_card_list
                = vsRoot.id(R.id.ll_bank_card_list);
        // Old rows are cleared first, otherwise each onStart would append another copy of the
        // list.
        ll_bank_card_list.removeAllViews();
        for (final BankCard card : cards) {
            ViewSetup vsRow = new ViewSetup(getActivity(), R.layout.e_address_row);
            // The masked number "8600 *** *** 1234", then the name the user gave the card.
            vsRow.textView(R.id.text).setText(card.getCardNumber());
            vsRow.textView(R.id.text_detail).setText(card.name);
            // This runs after the name is set, so the name alone stays when the balance request
            // fails or reports a non-zero status.
            showBalance(card, vsRow.textView(R.id.text_detail));
            ll_bank_card_list.addView(vsRow.view);
            vsRow.id(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UIApi.showAouthDialog(getActivity())) {
                        return;
                    }
                    // The tapped card is wrapped in ArgBankCard and passed to the edit screen.
                    Mold.addContent(getActivity(),
                            BankCardEditFragment.newInstance(new ArgBankCard(card)));
                }
            });
        }
    }

    /**
     * The card service answers each card's balance, which then follows the card's name.
     */
    private void showBalance(final BankCard card, final TextView detail) {
        Map<String, String> params = new HashMap<>();
        params.put("cardId", card.id);
        params.put("token", card.token);
        // Runs on jobMate with no wait dialog, so balances fill in one by one after the list is
        // already shown.
        jobMate.execute(ActionJob.newInstancePaycard(Const.CHECK_BALANCE, params))
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // Status "0" means success. Any other status leaves the detail as the
                            // plain name.
                            if ("0".equals(object.getString("status"))) {
                                detail.setText(getString(R.string.bank_card_balance,
                                        card.name, Api.moneyFormat(object.getString("balance"))));
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the row keeps showing the
                            // name.
                            GWSLOG.log(e);
                        }
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops delivering the list result while the fragment is not started.
        jobMate.stopListening();
    }
}
