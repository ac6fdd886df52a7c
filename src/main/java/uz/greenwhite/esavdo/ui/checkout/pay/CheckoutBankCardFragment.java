package uz.greenwhite.esavdo.ui.checkout.pay;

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
import uz.greenwhite.esavdo.ui.cabinet.BankCardAddFragment;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgBankPaycard;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgCheckout;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

/**
 * Bank-card step of the pay-now checkout for the UzCard payment method. Lists the user's saved
 * cards; picking one opens the order review with that card. A card is added on the cabinet's add
 * screen, and the list reloads on return.
 */
public class CheckoutBankCardFragment extends MyMoldContentFragment {

    public static CheckoutBankCardFragment newInstance(ArgBankPaycard arg) {
        return Mold.parcelableArgumentNewInstance(CheckoutBankCardFragment.class, arg);
    }

    public ArgBankPaycard getArgBankPaycard() {
        return (ArgBankPaycard) Mold.parcelableArgument(this);
    }

    private final JobMate jobMate = new JobMate();

    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_checkout_bank_card);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle2(getActivity(), R.string.checkout_order);

        vsRoot.id(R.id.add_bank_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UIApi.showAouthDialog(getActivity())) return;
                Mold.addContent(getActivity(), BankCardAddFragment.newInstance());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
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
        LinearLayout linear = (LinearLayout) vsRoot.id(R.id.ll_bank_card_list);
        // Old rows are removed first so repeated loads do not duplicate entries.
        linear.removeAllViews();
        for (final BankCard card : cards) {
            ViewSetup vs = new ViewSetup(getActivity(), R.layout.e_checkout_dmethod_row);
            // The name on one line and the masked number "8600 *** *** 1234" on the next.
            vs.textView(R.id.text).setText(UI.html().v(card.name).br().v(card.getCardNumber()).html());
            vs.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UIApi.showAouthDialog(getActivity())) return;
                    ArgBankPaycard arg = getArgBankPaycard();
                    ArgCheckout argCheckout = new ArgCheckout(arg.card, arg.address,
                            arg.deliverMethod, arg.paymentMethod, card,
                            arg.cartType, arg.maxBonus, arg.argPay);
                    Mold.addContent(getActivity(), CheckoutPInfoFragment.newInstance(argCheckout));
                }
            });
            linear.addView(vs.view);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }
}
