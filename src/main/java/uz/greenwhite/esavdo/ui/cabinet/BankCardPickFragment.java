/*
 * Base class for screens that pick a saved bank card. Subclasses supply the layout, the title and
 * onCardPicked. This class builds the view, wires the add button, loads the card list on each
 * onStart while a user is signed in, and turns each card into a row that can be tapped. jobMate
 * serves the list request and stops listening in onStop. It is protected, so subclasses can run
 * their own jobs on it.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

/**
 * Lists the user's saved bank cards for a payment to pick one, with a button that adds a card on
 * the cabinet's add screen; the list reloads on return. The checkout and the service payment
 * differ only in their layout, title and what a picked card does.
 */
public abstract class BankCardPickFragment extends MyMoldContentFragment {

    protected final JobMate jobMate = new JobMate();

    private ViewSetup vsRoot;

    /** The layout, which holds R.id.add_bank_card and R.id.ll_bank_card_list. */
    protected abstract int getLayoutId();

    /**
     * A string resource id, passed to Mold.setTitle2.
     */
    protected abstract int getTitleId();

    /**
     * Called on a tap, after the sign-in check, with that row's card.
     */
    protected abstract void onCardPicked(BankCard card);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, getLayoutId());
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle2(getActivity(), getTitleId());

        vsRoot.id(R.id.add_bank_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result means the sign-in dialog is handling the tap, so the add screen is
                // not opened.
                if (UIApi.showAouthDialog(getActivity())) return;
                Mold.addContent(getActivity(), BankCardAddFragment.newInstance());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs before the sign-in check, so the count refreshes even when no list is loaded.
        UIHelper.reloadCardCount();
        // Without a signed-in user the sign-in dialog is shown and no list is requested.
        if (!Gateway.instance.isAuthorization()) {
            showAuthDialog();
            return;
        }
        // Runs on every start, so a card added on the add screen shows on return.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance(Const.N_BANK_CARDS, "bank_card_list"), R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            // Parsing happens inside the try, so a malformed reply shows an error
                            // alert instead of leaving the callback with an exception.
                            MyArray<BankCard> cards = JsonInput.parse(result, BankCard.JSON_ADAPTER.toArray());
                            result(cards);
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                }).fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.appMsgAlert(getActivity(), err);
                    }
                });
    }

    private void result(MyArray<BankCard> cards) {
        LinearLayout linear = vsRoot.id(R.id.ll_bank_card_list);
        // Old rows are removed first so repeated loads do not duplicate entries.
        linear.removeAllViews();
        for (final BankCard card : cards) {
            ViewSetup vs = new ViewSetup(getActivity(), R.layout.e_checkout_dmethod_row);
            // The name on one line and the masked number "8600 *** *** 1234" on the next.
            vs.textView(R.id.text).setText(UI.html().v(card.name).br().v(card.getCardNumber()).html());
            vs.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign-in is checked again when the row is tapped, not only in onStart.
                    if (UIApi.showAouthDialog(getActivity())) return;
                    onCardPicked(card);
                }
            });
            linear.addView(vs.view);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // No results are delivered while the fragment is stopped. The next onStart loads the list
        // again.
        jobMate.stopListening();
    }
}
