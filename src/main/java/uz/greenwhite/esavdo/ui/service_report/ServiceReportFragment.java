/*
 * Lets the user pick a date range and optional filters for a payment report, then opens
 * ServiceReportInfoFragment with those choices. The three filter rows (service type, login number,
 * bank card) each load their choices from the server on the first tap. The result is cached as a
 * DialogBuilder in the row view's tag, so later taps reopen it without another request. Picking an
 * option writes it into the shared VServiceReport and a label. showReport reads the dates and
 * filters from that object and turns the catch-all option into an empty filter.
 */
package uz.greenwhite.esavdo.ui.service_report;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.service_report.argument.ArgServiceReport;
import uz.greenwhite.esavdo.ui.service_report.variable.VServiceReport;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.error.AppError;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.DialogBuilder;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class ServiceReportFragment extends MyMoldContentFragment {

    /**
     * Requests started by showOrRequest run through this JobMate, and onStop stops listening to
     * it.
     */
    public final JobMate jobMate = new JobMate();

    private ViewSetup vsRoot;

    private VServiceReport vServiceReport;

    public static ServiceReportFragment newInstance() {
        return new ServiceReportFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_service_report);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // title
        Mold.setTitle2(getActivity(), R.string.services_report);
        // init variables
        vServiceReport = Mold.getData(getActivity());
        if (vServiceReport == null) {
            vServiceReport = new VServiceReport();
            Mold.setData(getActivity(), vServiceReport);
        }
        // setup
        vsRoot.id(R.id.ll_type_of_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrRequest(R.id.ll_type_of_service);
            }
        });
        vsRoot.id(R.id.ll_login_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrRequest(R.id.ll_login_number);
            }
        });
        vsRoot.id(R.id.ll_bank_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrRequest(R.id.ll_bank_card);
            }
        });
        vsRoot.id(R.id.btn_show_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReport();
            }
        });
        // Bind
        vsRoot.bind(R.id.et_data_from, vServiceReport.dateFrom);
        vsRoot.bind(R.id.et_data_to, vServiceReport.dateTo);
        // setup
        vsRoot.makeDatePicker(R.id.et_data_from);
        vsRoot.makeDatePicker(R.id.et_data_to);
    }

    private void showOrRequest(final int viewId) {
        if (UIApi.showAouthDialog(getActivity())) {
            return;
        }
        // A non-null tag is the DialogBuilder that showResult saved after an earlier successful
        // load, so the list is fetched at most once per row view.
        final Object tag = vsRoot.id(viewId).getTag();
        if (tag != null) {
            ((DialogBuilder) tag).show(getActivity());
        } else {
            String action;
            // Each row uses the same action-21 request and differs only in the param it asks for.
            // The %s is filled with the logged-in user's phone. Any other view id throws
            // Unsupported.
            if (viewId == R.id.ll_bank_card) {
                action = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=21&id=%s&param=[CardNumber]";
            } else if (viewId == R.id.ll_login_number) {
                action = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=21&id=%s&param=[abonentnumber]";
            } else if (viewId == R.id.ll_type_of_service) {
                action = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&action=21&id=%s&param=[serviceName]";
            } else {
                throw AppError.Unsupported();
            }
            User user = Gateway.instance.getUser();
            UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(String.format(action, user.phone), "service_report"), R.string.please_wait).done(new Promise.OnDone<String>() {
                @Override
                public void onDone(String s) {
                    // showResult parses the JSON, and a malformed reply or a missing "para" key
                    // throws. That error is shown in an alert, and the row's tag stays null, so
                    // the next tap requests again.
                    try {
                        showResult(viewId, s);
                    } catch (Exception e) {
                        UI.alertError(getActivity(), e);
                    }
                }
            }).fail(new Promise.OnFail() {
                @Override
                public void onFail(Throwable e) {
                    // Any request failure shows the same fixed message rather than the error's own
                    // text.
                    UI.appMsgAlert(getActivity(), R.string.service_summ_error);
                }
            });
        }
    }

    private void showResult(final int viewId, String json) throws Exception {
        final List<String> list = new ArrayList<>();
        JSONArray arr = new JSONArray(json);
        // The catch-all "Все" goes first, then one entry per array object's "para" string. An
        // empty array still gives a one-option dialog.
        list.add("Все");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            list.add(obj.getString("para"));
        }
        DialogBuilder db = UI.dialog().title("Выберите").option(MyArray.from(list), new DialogBuilder.CommandFacade<String>() {
            @Override
            public void apply(String s) {
                // The chosen text goes into the VServiceReport field that matches the row, and
                // also into the row's label in parentheses. For example, choosing "Все" shows
                // "(Все)", and showReport later treats it as no filter.
                final int labelViewId;
                if (viewId == R.id.ll_bank_card) {
                    labelViewId = R.id.tv_bank_card;
                    vServiceReport.bankCard.setText(s);

                } else if (viewId == R.id.ll_login_number) {
                    labelViewId = R.id.tv_login_number;
                    vServiceReport.loginNumber.setText(s);
                } else if (viewId == R.id.ll_type_of_service) {
                    labelViewId = R.id.tv_type_of_service;
                    vServiceReport.serviceType.setText(s);
                } else {
                    throw AppError.Unsupported();
                }
                vsRoot.textView(labelViewId).setText(String.format("(%s)", s));
            }

            @Override
            public CharSequence getName(String s) {
                return s;
            }
        });
        // Caching the dialog in the row's tag is what lets showOrRequest skip the network on the
        // next tap.
        vsRoot.id(viewId).setTag(db);
        db.show(getActivity());
    }

    public void showReport() {
        final String dataFrom = vServiceReport.dateFrom.getText();
        final String dataTo = vServiceReport.dateTo.getText();
        String type = vServiceReport.serviceType.getText();
        String numberLogin = vServiceReport.loginNumber.getText();
        String bankCard = vServiceReport.bankCard.getText();
        // A filter left at "Все" is sent as an empty string, so the server gets no restriction for
        // it. Any other text is passed through unchanged, and a filter that was never picked keeps
        // whatever text its variable holds.
        type = "Все".equals(type) ? "" : type;
        numberLogin = "Все".equals(numberLogin) ? "" : numberLogin;
        bankCard = "Все".equals(bankCard) ? "" : bankCard;
        // The dates are passed in their display format. ServiceReportInfoFragment converts them
        // before it builds the request.
        ArgServiceReport argument = new ArgServiceReport(dataFrom, dataTo, type, numberLogin, bankCard);
        ServiceReportInfoFragment fragment = ServiceReportInfoFragment.newInstance(argument);
        Mold.addContent(getActivity(), fragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

}
