/*
 * First credit-checkout step, which asks for a nine-character INN. On start it shows info text
 * built from the maximum sum in its arguments. If the user is authorized, it fetches the user's
 * profile, stores the returned first and last name in preferences and shows them. Continue checks
 * the INN and opens the accept step with ArgAccept, which wraps the INN and the incoming ArgInn.
 * Requests run through jobMate, and onStop calls stopListening on it.
 */
package uz.greenwhite.esavdo.ui.checkout.credit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgAccept;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgInn;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CheckoutInnFragment extends MyMoldContentFragment {
    private ViewSetup vsRoot;
    /**
     * Carries the profile request; onStop calls stopListening on it.
     */
    private final JobMate jobMate = new JobMate();

    public ArgInn getArgInn() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_checkout_inn);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.app_name);

        vsRoot.id(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UIApi.showAouthDialog(getActivity())) {
                    return;
                }
                continueCheckout();
            }
        });

        ArgInn argInn = getArgInn();
        // maxSum is formatted with Api.simpleMoneyFormat and put into the info resource string.
        vsRoot.textView(R.id.inn_info).setText(getString(R.string.checkout_inn_info22, Api.simpleMoneyFormat(argInn.maxSum)));
        vsRoot.id(R.id.inn_browser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UIApi.showAouthDialog(getActivity())) {
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://decl.soliq.uz/fizint/m3/gettin"));
                startActivity(i);
            }
        });
        // The current user is read before the request so the callback can rebuild it from these
        // fields, changing only the first and last name.
        final User user = Gateway.instance.getUser();
        // The profile request runs only for an authorized user; otherwise the name label keeps its
        // layout text.
        if (Gateway.instance.isAuthorization()) {
            UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                    ActionJob.newInstance("userInfo.jsp?login=LOGIN_PLACEHOLDER&pass=PASSWORD_PLACEHOLDER&action=2", "user_info"),
                    R.string.please_wait)
                    .done(new Promise.OnDone<String>() {
                        @Override
                        public void onDone(String result) {
                            try {
                                JSONArray array = new JSONArray(result);
                                // Only the first array element is used. An empty array shows an
                                // error and leaves the stored user unchanged.
                                if (array.length() != 0) {
                                    JSONObject object = array.getJSONObject(0);
                                    User updateUser = new User(
                                            object.getString("firstname"),
                                            object.getString("lastname"),
                                            user.phone,
                                            user.password,
                                            user.bonus,
                                            user.vipCard,
                                            user.authToken
                                    );
                                    // Replaces the stored user, so later reads through Gateway get
                                    // the new names along with the kept phone, password, bonus,
                                    // card and token.
                                    Gateway.instance.getPrefValue().user.set(updateUser);
                                    vsRoot.textView(R.id.inn_user_name)
                                            .setText(String.format("%s %s", updateUser.firstName, updateUser.lastName));
                                } else {
                                    UI.alertError(getActivity(), "Ваша информация не найдена");
                                }
                            } catch (Exception e) {
                                UI.alertError(getActivity(), e);
                            }
                        }
                    })
                    .fail(new Promise.OnFail() {
                        @Override
                        public void onFail(Throwable e) {
                            UI.alertError(getActivity(), e);
                        }
                    });
        }
    }

    private void continueCheckout() {
        // The length is counted on the raw text with no trimming: "123456789" passes, while
        // "12345678" gets the INN number error.
        String inn = vsRoot.textView(R.id.et_inn).getText().toString();
        if (TextUtils.isEmpty(inn)) {
            UI.appMsgAlert(getActivity(), R.string.checkout_enter_inn);
        } else if (inn.length() != 9) {
            UI.appMsgAlert(getActivity(), R.string.checkout_error_inn_number);
        } else {
            // The INN is passed on together with the incoming ArgInn, so the next step gets this
            // fragment's arguments unchanged.
            ArgAccept argAccept = new ArgAccept(inn, getArgInn());
            Mold.addContent(getActivity(), CheckoutAcceptFragment.newInstance(argAccept));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }
}
