/*
 * Shows the VIP card and bonus screen. A description text is always requested, with a wait dialog.
 * What follows depends on the user's vipCard: any value other than "0" shows the card code and
 * fetches the bonus history, rendered one line per entry followed by the total. "0" shows that
 * there is no card and, when the stored bonus is non-zero, a summary built from the local user
 * object alone. JSON or number errors inside the done handlers are caught and shown as alerts, the
 * same as request failures. jobMate stops listening in onStop.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class VipClientFragment extends MyMoldContentFragment {

    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;

    public static VipClientFragment newInstance() {
        return new VipClientFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_vip_client);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Mold.setTitle(getActivity(), R.string.vip_card_and_bonuses);

        // Runs through the wait-dialog helper with an explicit please_wait message; the second
        // request below uses the helper's overload without a message.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob
                        .newInstance("getList.jsp?login=LOGIN_PLACEHOLDER&pass=PASSWORD_PLACEHOLDER&action=30&name=customersettings.vipcartdescription", "vip_info")
                , R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(@NonNull String result) {
                        // showVipInfo can throw on malformed JSON, so the catch turns that into an
                        // alert instead of letting it escape the callback.
                        try {
                            showVipInfo(result);
                        } catch (Exception e) {
                            UI.appMsgAlert(getActivity(), e.getMessage());
                        }
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(@NonNull Throwable e) {
                        UI.appMsgAlert(getActivity(), e.getMessage());
                    }
                });

        User user = Gateway.instance.getUser();

        // Only the literal "0" counts as no card; any other value, including null, takes the card
        // branch.
        if (!"0".equals(user.vipCard)) {

            vsRoot.textView(R.id.vip_card_code).setText(getString(R.string.vip_card_code, user.vipCard));
            UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob
                    .newInstance("getList.jsp?login=LOGIN_PLACEHOLDER&pass=PASSWORD_PLACEHOLDER&action=23", "vip_client"))
                    .done(new Promise.OnDone<String>() {
                        @Override
                        public void onDone(@NonNull String result) {
                            try {
                                showVipClientInfo(result);
                            } catch (Exception e) {
                                UI.appMsgAlert(getActivity(), e.getMessage());
                            }
                        }
                    })
                    .fail(new Promise.OnFail() {
                        @Override
                        public void onFail(@NonNull Throwable e) {
                            UI.appMsgAlert(getActivity(), e.getMessage());
                        }
                    });

        } else {
            vsRoot.textView(R.id.vip_card_code).setText(R.string.vip_card_none);
            StringBuilder sb = new StringBuilder();
            // compareTo is used instead of equals so that a scaled zero counts as zero: "0.00"
            // compareTo ZERO gives 0, while equals would be false because the scales differ. With
            // a zero bonus the info view keeps its layout content.
            if (new BigDecimal(user.bonus).compareTo(BigDecimal.ZERO) != 0) {
                String value_bonus = Api.moneyFormat2(new BigDecimal(user.bonus));
                // Builds a bold bonus amount line, then the total bonus string and the detail
                // text, separated by blank lines.
                sb.append("<br/>").append("<b>" + value_bonus + "</b> сум бонуса за оплату услуг").append("<br/><br/>").append(getString(R.string.vip_total_bonus, value_bonus)).append("<br/><br/>").append(getString(R.string.vip_detail)).append("<br/>");
                vsRoot.textView(R.id.vip_card_info).setText(Html.fromHtml(sb.toString()));
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
    }

    private void showVipClientInfo(String result) throws Exception {
        // Each entry must have "amount" and "source". A missing key or a non-numeric amount
        // throws, and the caller's catch shows an alert with nothing rendered.
        JSONArray jsonArray = new JSONArray(result);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jsonArray.length(); i++) {
            String content = "";
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String amount = Api.moneyFormat2(new BigDecimal(jsonObject.getString("amount")));
            String source = jsonObject.getString("source");
            // Only sources "1", "0" and "3" map to text. Any other source, for example "2", leaves
            // content empty, but the <br/> is still appended, producing a blank line.
            switch (source) {
                case "1":
                    content = getString(R.string.vip_card_1, amount);
                    break;
                case "0":
                    content = getString(R.string.vip_card_0, amount);
                    break;
                case "3":
                    content = getString(R.string.vip_card_3, amount);
                    break;
            }
            sb.append(content);
            sb.append("<br/>");
        }

        User user = Gateway.instance.getUser();
        // The total comes from the locally stored user.bonus, not from the sum of the entries
        // listed above.
        sb.append("<br/>").append(getString(R.string.vip_total_bonus, Api.moneyFormat2(new BigDecimal(user.bonus)))).append("<br/><br/>").append(getString(R.string.vip_detail)).append("<br/>");
        vsRoot.textView(R.id.vip_card_info).setText(Html.fromHtml(sb.toString()));
    }

    private void showVipInfo(String result) throws Exception {
        JSONArray jsonArray = new JSONArray(result);
        // Only the first element's "value" is used, and it is rendered as HTML; an empty array
        // leaves vip_info unchanged.
        if (jsonArray.length() >= 1) {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String value = jsonObject.getString("value");
            vsRoot.textView(R.id.vip_info).setText(Html.fromHtml(value));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Called on every stop and applies to both requests started in onActivityCreated.
        jobMate.stopListening();
    }
}
