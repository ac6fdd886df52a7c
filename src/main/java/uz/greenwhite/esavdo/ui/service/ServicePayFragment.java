/*
 * Builds an input form for one service from field descriptions fetched from the server, checks the
 * entered values and passes them to the bank card step. onActivityCreated shows the service image
 * and requests the fields (action=2 with the service id). showResult turns each JSON field into an
 * EditText row that carries its JSON as a tag, and it wires the pay button. pay reads every row
 * back through that tag, runs its checks in order, maps the rows to ServicePay values and opens
 * ServiceBankCardFragment.
 */
package uz.greenwhite.esavdo.ui.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.greenwhite.esavdo.ESavdoApp;
import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Service;
import uz.greenwhite.esavdo.bean.request.ServicePay;
import uz.greenwhite.esavdo.common.ArgServiceBankCard;
import uz.greenwhite.esavdo.common.ArgServicePay;
import uz.greenwhite.esavdo.common.widget.MoneyWatcher;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.not_loged.NOLoginFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.collection.MyPredicate;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class ServicePayFragment extends MyMoldContentFragment {

    public static ServicePayFragment newInstance(ArgServicePay arg) {
        return Mold.parcelableArgumentNewInstance(
                ServicePayFragment.class,
                arg
        );
    }

    /**
     * arg.service is the tapped service, and arg.items is the group handed over by the list
     * screen.
     */
    public ArgServicePay getArgServicePay() {
        return Mold.parcelableArgument(this);
    }

    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_service_pay);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArgServicePay arg = getArgServicePay();
        Mold.setTitle(getActivity(), arg.service.name);

        // Looks the tapped service up in the group by id and uses that entry's service_id to pick
        // the header image, with the launcher icon as a placeholder.
        Service item = arg.items.find(arg.service.id, Service.KEY_ADAPTER);
        Picasso.get()
               .load(String.format("https://shop.example/service/cabinet/images/services/%s.jpg", item.service_id))
               .placeholder(R.drawable.ic_launcher)
               .into(vsRoot.imageView(R.id.service_image));

        // Each successful reply goes to showResult. An exception thrown there and a failed request
        // both end in an error alert.
        UIHelper.jobMateExecuteWidthDialog(this, this.jobMate,
                ActionJob.newInstance(
                        "payment.jsp?login=API_LOGIN" + "&pass=API_PASSWORD" + "&action=2" + "&id=" + arg.service.id,
                        "service_info"
                ),
                R.string.please_wait
        ).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String result) {
                try {
                    showResult(result);
                } catch (Exception e) {
                    UI.alertError(getActivity(), e);
                }
            }
        }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable t) {
                UI.alertError(getActivity(), t);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
    }

    /**
     * Expects a JSON array of field objects, each with "label" and "name". A missing key throws
     * JSONException, which onDone turns into an error alert.
     */
    private void showResult(String result) throws Exception {
        final ArgServicePay arg = getArgServicePay();
        final LinearLayout layout = vsRoot.id(R.id.ll_input_row);
        // Clears earlier rows so that a later reply does not stack duplicate fields.
        layout.removeAllViews();

        JSONArray array = new JSONArray(result);
        final List<ViewSetup> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            ViewSetup item = new ViewSetup(getActivity(), R.layout.e_service_pay_row);
            final EditText et = item.editText(R.id.et);
            // The field's JSON travels with the EditText as its tag, and pay reads "name" back
            // from it both for the checks and for the request.
            et.setTag(json);
            et.setHint(json.getString("label"));

            items.add(item);

            // Fields named summa or amount get a phone keypad, a limit of seven characters and a
            // MoneyWatcher. pay removes spaces from these fields before parsing them.
            if ("summa".equals(json.getString("name")) || "amount".equals(json.getString("name"))) {
                et.setInputType(InputType.TYPE_CLASS_PHONE);
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});

                et.addTextChangedListener(new MoneyWatcher());
            }

            // Only for services whose stid is "20" do the phone_number and clientid fields get a
            // 17-character phone input with the platform's phone number formatting watcher.
            if ("20".equals(arg.service.stid) && ("phone_number".equals(json.getString("name"))||"clientid".equals(json.getString("name")))) {

                et.setInputType(InputType.TYPE_CLASS_PHONE);
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
                et.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Fills in +998 only when the field gains focus while empty, and puts the
                        // cursor after it, so existing text is never overwritten.
                        if (hasFocus && TextUtils.isEmpty(et.getText())) {
                            et.setText("+998");
                            et.setSelection(("+998").length());
                        }
                    }
                });
            }

            layout.addView(item.view);
        }

        // The listener captures the rows built above. Until a reply has been shown, this code sets
        // no click action on the button.
        vsRoot.id(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(MyArray.from(items));
            }
        });
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure with an alert:
     * authorization, empty fields, amount format, amount range, and the phone number when stid is
     * "20". Only after all checks pass does it build the request and open the bank card screen.
     */
    private void pay(MyArray<ViewSetup> items) {
        final ArgServicePay arg = getArgServicePay();

        //Check user authorization
        if (!Gateway.instance.isAuthorization()) {
            // An unauthorized user gets a dialog whose positive button opens NOLoginFragment,
            // while the negative button does nothing. The entered values stay on the form.
            UI.dialog()
                    .title("")
                    .message("Пожалуйста, авторизуйтесь")
                    .negative("Позже", Util.NOOP)
                    .positive("Авторизоватся", new Command() {
                        @Override
                        public void apply() {
                            NOLoginFragment.open(getActivity());
                        }
                    })
                    .show(getActivity());
            return;
        }

        //Empty fields
        boolean empty = items.filter(new MyPredicate<ViewSetup>() {
            @Override
            public boolean apply(ViewSetup item) {
                EditText et = item.editText(R.id.et);
                return TextUtils.isEmpty(et.getText().toString());
            }
        }).nonEmpty();
        if (empty) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }
        //Money format
        boolean moneyEx = items.filter(new MyPredicate<ViewSetup>() {
            @Override
            public boolean apply(ViewSetup item) {
                EditText et = item.editText(R.id.et);
                JSONObject json = (JSONObject) et.getTag();
                try {
                    if ("summa".equals(json.getString("name")) || "amount".equals(json.getString("name"))) {
                        String text = et.getText().toString().replace(" ", "");
                        try {
                            Integer.parseInt(text);
                            return false;
                        } catch (Exception ee) {
                        }
                        return true;
                    }
                } catch (JSONException e) {
                }
                return false;
            }
        }).nonEmpty();
        if (moneyEx) {
            UI.appMsgAlert(getActivity(), R.string.incorrect_money_format);
            return;
        }
        //Money range
        boolean moneyOutOfRange = items.filter(new MyPredicate<ViewSetup>() {
            @Override
            public boolean apply(ViewSetup item) {
                EditText et = item.editText(R.id.et);
                JSONObject json = (JSONObject) et.getTag();
                try {
                    if ("summa".equals(json.getString("name")) || "amount".equals(json.getString("name"))) {
                        String text = et.getText().toString().replace(" ", "");
                        if (Integer.parseInt(text) < 500 || Integer.parseInt(text) > 100000) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } catch (JSONException e) {
                }
                return false;
            }
        }).nonEmpty();
        if (moneyOutOfRange) {
            UI.appMsgAlert(getActivity(), R.string.service_summ_error);
            return;
        }
        //Phone number
        if ("20".equals(arg.service.stid)) {

            // Once spaces are removed, a phone field must parse as a BigDecimal and be exactly 13
            // characters long, which fits +998 followed by nine digits. For example, "+998 90 123
            // 45 67" becomes "+998901234567". Any exception, including a tag without a name, marks
            // the field invalid.
            boolean phoneEx = items.filter(new MyPredicate<ViewSetup>() {
                @Override
                public boolean apply(ViewSetup item) {
                    EditText et = item.editText(R.id.et);
                    JSONObject json = (JSONObject) et.getTag();
                    String text = et.getText().toString();
                    try {
                        if ("phone_number".equals(json.getString("name")) || "clientid".equals(json.getString("name"))) {
                            text = text.replace(" ", "");
                            new BigDecimal(text);
                            if (text.length() != 13) {
                                return true;
                            }
                        }
                        return false;
                    } catch (Exception e) {
                        return true;
                    }


                }
            }).nonEmpty();

            if (phoneEx) {
                UI.appMsgAlert(getActivity(), R.string.incorrect_phone_number);
                return;
            }
        }

        //Services
        final Map<String, String> amount = new HashMap<>();
        // Each row becomes a ServicePay made of the field name and its text, and amounts lose
        // their spaces.
        MyArray<ServicePay> servicePays = items.map(new MyMapper<ViewSetup, ServicePay>() {



            @Override
            public ServicePay apply(ViewSetup item) {
                try {
                    EditText et = item.editText(R.id.et);
                    JSONObject json = (JSONObject) et.getTag();
                    String text = et.getText().toString();
                    if ("summa".equals(json.getString("name")) || "amount".equals(json.getString("name"))) {
                        text = text.replace(" ", "");
                        amount.put("Amount", text);

                    } else if ("phone_number".equals(json.getString("name"))||"clientid".equals(json.getString("name"))) {
                        if ("20".equals(arg.service.stid)) {
                            text = text.replace(" ", "");
                            // Only the last nine characters are sent, so "+998901234567" becomes
                            // "901234567". The 13-character check above keeps the start index from
                            // going below zero.
                            text = text.substring(text.length() - 9, text.length());
                        }
                    }
                    return new ServicePay(
                            json.getString("name"),
                            text
                    );
                } catch (Exception e) {
                }
                // A row that throws yields null and is dropped by filterNotNull, so it is left out
                // of the request without any message.
                return null;
            }
        }).filterNotNull();
        ESavdoApp.logEvent(String.format("Services-\"%s\" payment started", arg.service.name), amount);
        // Hands the service id, the service and the collected values to the bank card screen.
        Mold.addContent(getActivity(), ServiceBankCardFragment.newInstance(new ArgServiceBankCard(arg.service.id, arg.service, servicePays)));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the request started through the same jobMate in onActivityCreated.
        this.jobMate.stopListening();
    }

}
