package uz.greenwhite.esavdo.ui.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Database;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.esavdo.bean.Service;
import uz.greenwhite.esavdo.bean.request.ServicePay;
import uz.greenwhite.esavdo.common.ArgServiceBankCard;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.cabinet.BankCardAddFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

/**
 * Pays a utility service with one of the user's saved bank cards. Tapping a card shows its balance
 * and asks to confirm; the confirmed payment is sent with the service's field values, and a paid
 * service is put first in the local list of recent services.
 */
public class ServiceBankCardFragment extends MyMoldContentFragment {

    public static ServiceBankCardFragment newInstance(ArgServiceBankCard arg) {
        return Mold.parcelableArgumentNewInstance(ServiceBankCardFragment.class, arg);
    }

    public ArgServiceBankCard getArgServiceBankCard() {
        return (ArgServiceBankCard) Mold.parcelableArgument(this);
    }

    private final JobMate jobMate = new JobMate();

    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_service_bank_card);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle2(getActivity(), R.string.bank_cards);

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
                    checkBalance(card);
                }
            });
            linear.addView(vs.view);
        }
    }

    /**
     * Asks the balance of the card, then asks the user to confirm the payment. Nothing is paid
     * until the user confirms.
     */
    private void checkBalance(final BankCard card) {
        Map<String, String> params = new HashMap<>();
        params.put("cardId", card.id);
        params.put("token", card.token);

        ActionJob job = ActionJob.newInstancePaycard(Const.CHECK_BALANCE, params);

        UIHelper.jobMateExecuteWidthDialog(this, jobMate, job, R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if ("0".equals(object.getString("status"))) {
                                // The amount is the value of the summa or amount field.
                                String amount = "";
                                for (ServicePay p : getArgServiceBankCard().items) {
                                    if ("summa".equals(p.name) || "amount".equals(p.name)) {
                                        amount = p.value;
                                    }
                                }
                                String message = getString(R.string.service_pay_confirm,
                                        amount, card.getCardNumber(), object.getString("balance"));
                                UI.dialog().title("").message(message)
                                        .negative(R.string.no, Util.NOOP)
                                        .positive(R.string.yes, new Command() {
                                            @Override
                                            public void apply() {
                                                pay(card);
                                            }
                                        })
                                        .show(getActivity());
                            } else {
                                UI.appMsgAlert(getActivity(), object.getString("message"));
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        UI.appMsgAlert(getActivity(), e);
                    }
                });
    }

    /**
     * Sends the payment with the card's token and the service's fields as name/value pairs.
     */
    private void pay(BankCard card) {
        final ArgServiceBankCard arg = getArgServiceBankCard();
        // Values are quoted so user input cannot alter the JSON structure.
        String post = "{\"serviceId\":" + JSONObject.quote(arg.serviceId)
                + ",\"serviceName\":" + JSONObject.quote(arg.service.name)
                + ",\"cardId\":" + JSONObject.quote(card.id)
                + ",\"token\":" + JSONObject.quote(card.token)
                + ",\"fields\":" + JsonOutput.stringify(arg.items, ServicePay.JSON_ADAPTER.toArray())
                + "}";

        ActionJob job = ActionJob.newInstancePaycard(Const.SERVICE_PAY, post);

        UIHelper.jobMateExecuteWidthDialog(this, jobMate, job, R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if ("0".equals(object.getString("status"))) {
                                ESavdoApp.logEvent(String.format(Const.SERVICE_PAYMENT_SUCCESS, arg.service.name));
                                saveLastService(arg.service);
                                UI.appMsgAlert(getActivity(), object.getString("message"));
                                Mold.popContent(getActivity());
                            } else {
                                ESavdoApp.logEvent(String.format(Const.SERVICE_PAYMENT_FAILED, arg.service.name));
                                UI.appMsgAlert(getActivity(), object.getString("message"));
                            }
                        } catch (Exception e) {
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        ESavdoApp.logEvent(String.format(Const.SERVICE_PAYMENT_FAILED, arg.service.name));
                        UI.appMsgAlert(getActivity(), e);
                    }
                });
    }

    /**
     * Puts the service first in the recent services that ServicesFragment shows, dropping an older
     * entry with the same id.
     */
    private void saveLastService(Service service) {
        Database db = Gateway.instance.getDatabase();
        MyArray<Service> last = JsonInput.parse(db.value.serviceList.get(), Service.JSON_ADAPTER.toArray());
        List<Service> list = new ArrayList<>();
        list.add(service);
        for (Service s : last) {
            if (!service.id.equals(s.id)) {
                list.add(s);
            }
        }
        db.value.serviceList.set(JsonOutput.stringify(MyArray.from(list), Service.JSON_ADAPTER.toArray()));
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }
}
