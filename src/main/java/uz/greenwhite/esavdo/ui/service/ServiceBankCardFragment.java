/*
 * Plugs into BankCardPickFragment through three hooks: the layout, the title and the card-pick
 * handler. A picked card leads to checkBalance, whose success opens a yes/no dialog, and only yes
 * calls pay. Only a successful pay updates the stored recent-services list through
 * saveLastService. Both requests run as newInstancePaycard jobs on the inherited jobMate behind a
 * wait dialog, and each reply is accepted only when its status is "0".
 */
package uz.greenwhite.esavdo.ui.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Database;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.esavdo.bean.Service;
import uz.greenwhite.esavdo.bean.request.ServicePay;
import uz.greenwhite.esavdo.common.ArgServiceBankCard;
import uz.greenwhite.esavdo.ui.cabinet.BankCardPickFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;

/**
 * Pays a utility service with one of the user's saved bank cards. Tapping a card shows its balance
 * and asks to confirm; the confirmed payment is sent with the service's field values, and a paid
 * service is put first in the local list of recent services.
 */
public class ServiceBankCardFragment extends BankCardPickFragment {

    public static ServiceBankCardFragment newInstance(ArgServiceBankCard arg) {
        return Mold.parcelableArgumentNewInstance(ServiceBankCardFragment.class, arg);
    }

    public ArgServiceBankCard getArgServiceBankCard() {
        return Mold.parcelableArgument(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e_service_bank_card;
    }

    @Override
    protected int getTitleId() {
        return R.string.bank_cards;
    }

    @Override
    protected void onCardPicked(BankCard card) {
        // Every pick goes through the balance request first, and no payment is sent from here
        // directly.
        checkBalance(card);
    }

    /**
     * Asks the balance of the card, then asks the user to confirm the payment. Nothing is paid
     * until the user confirms.
     */
    private void checkBalance(final BankCard card) {
        Map<String, String> params = new HashMap<>();
        // The balance request sends only the card id and token, and the service fields are not
        // part of it.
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
                                // The last matching field wins, so fields summa 5000 followed by
                                // amount 6000 give 6000. With neither field present the message
                                // shows no amount.
                                for (ServicePay p : getArgServiceBankCard().items) {
                                    if ("summa".equals(p.name) || "amount".equals(p.name)) {
                                        amount = p.value;
                                    }
                                }
                                // The balance shown comes from the reply's balance key, and a
                                // reply without it raises JSONException and ends in the error
                                // alert below.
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
                                // Any status other than "0" shows the server's message text, and
                                // no dialog is opened.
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

        // Unlike the balance request, this job gets a prepared JSON string instead of a parameter
        // map.
        ActionJob job = ActionJob.newInstancePaycard(Const.SERVICE_PAY, post);

        UIHelper.jobMateExecuteWidthDialog(this, jobMate, job, R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if ("0".equals(object.getString("status"))) {
                                // The service name fills the event format, and success and failure
                                // are logged with separate formats.
                                ESavdoApp.logEvent(String.format(Const.SERVICE_PAYMENT_SUCCESS, arg.service.name));
                                // The recent list is saved before the alert and popContent, and
                                // only on status "0".
                                saveLastService(arg.service);
                                UI.appMsgAlert(getActivity(), object.getString("message"));
                                Mold.popContent(getActivity());
                            } else {
                                ESavdoApp.logEvent(String.format(Const.SERVICE_PAYMENT_FAILED, arg.service.name));
                                UI.appMsgAlert(getActivity(), object.getString("message"));
                            }
                        } catch (Exception e) {
                            // A non-JSON reply or one without status ends here before any event is
                            // logged.
                            UI.alertError(getActivity(), e);
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable e) {
                        // A failed request is logged with the same failure event as a rejected
                        // payment.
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
        // The stored value is a JSON array of services, which is read whole, rebuilt and written
        // back whole.
        MyArray<Service> last = JsonInput.parse(db.value.serviceList.get(), Service.JSON_ADAPTER.toArray());
        List<Service> list = new ArrayList<>();
        // For example, stored [B, A, C] and paid A give [A, B, C], while paying D gives [D, B, A,
        // C].
        list.add(service);
        for (Service s : last) {
            // Entries match by id rather than object identity, so a stored copy of the same
            // service is dropped and the others keep their order.
            if (!service.id.equals(s.id)) {
                list.add(s);
            }
        }
        // The list is not trimmed here, so each new service id adds one entry.
        db.value.serviceList.set(JsonOutput.stringify(MyArray.from(list), Service.JSON_ADAPTER.toArray()));
    }
}
