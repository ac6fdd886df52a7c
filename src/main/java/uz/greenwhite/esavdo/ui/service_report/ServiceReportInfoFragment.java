/*
 * Fetches the payment report for the dates and filters in an ArgServiceReport and lists one row
 * per payment with a grand total. onActivityCreated turns the two dates into yyyy-MM-dd, puts them
 * with the user's phone and the three filters into an action-22 request, and runs it with a wait
 * dialog. On success, showReport parses the JSON into ServiceReportInfo items and fills the
 * container.
 */
package uz.greenwhite.esavdo.ui.service_report;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.service_report.argument.ArgServiceReport;
import uz.greenwhite.esavdo.ui.service_report.variable.ServiceReportInfo;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.DateUtil;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class ServiceReportInfoFragment extends MyMoldContentFragment {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance through the
     * ThreadLocal.
     */
    public static final ThreadLocal<SimpleDateFormat> DATA_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };

    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;

    public static ServiceReportInfoFragment newInstance(ArgServiceReport argServiceReport) {
        return Mold.parcelableArgumentNewInstance(ServiceReportInfoFragment.class, argServiceReport);
    }

    public ArgServiceReport getArgServiceReport() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_service_report_info);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.services_report);

        ArgServiceReport serviceReport = getArgServiceReport();
        String action = "getList.jsp?login=API_LOGIN&pass=API_PASSWORD&id=%s&action=22&dateFrom=%s&dateTo=%s&service=%s&card=%s&abonent=%s";
        // The filters go into the query string as they are; empty ones come from the catch-all
        // choice on the previous screen.
        action = String.format(action, Gateway.instance.getUser().phone, formatDate(serviceReport.dataFrom), formatDate(serviceReport.dataTo), serviceReport.typeOfService, serviceReport.bankCard, serviceReport.loginNumber);
        UIHelper.jobMateExecuteWidthDialog(this, jobMate, ActionJob.newInstance(action, "report_info"), R.string.please_wait).done(new Promise.OnDone<String>() {
            @Override
            public void onDone(String json) {
                try {
                    showReport(json);
                } catch (Exception e) {
                    UI.alertError(getActivity(), e);
                }
            }
        }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.alertError(getActivity(), e);
            }
        });
    }

    private String formatDate(String input) {
        try {
            // Parses the date with DateUtil's display format and writes it as yyyy-MM-dd. If
            // parsing fails, it shows the error and returns "", so the request still goes out with
            // an empty date.
            Date date = DateUtil.FORMAT_AS_DATE.get().parse(input);
            return DATA_FORMAT.get().format(date);
        } catch (Exception e) {
            UI.appMsgAlert(getActivity(), e);
            return "";
        }
    }

    private void showReport(String json) throws Exception {
        LinearLayout container = vsRoot.id(R.id.ll_report_info);
        // Clearing the container first keeps rows from a previous call from piling up.
        container.removeAllViews();
        MyArray<ServiceReportInfo> list = JsonInput.parse(json, ServiceReportInfo.JSON_ADAPTER.toArray());
        BigDecimal total = BigDecimal.ZERO;
        for (ServiceReportInfo info : list) {
            ViewSetup vs = new ViewSetup(getActivity(), R.layout.e_service_report_info_row);
            String serviceName = info.servicename;
            String loginNumber = info.abonentnumber;
            String price = Api.moneyFormat(info.valueinaccount);
            // The card is shown with only its first and last four characters, for example
            // "1111222233334444" becomes "1111 **** **** 4444". This needs a card number of at
            // least four characters, or substring throws and the error alert is shown.
            String cardFirstFour = info.cardnumber.substring(0, 4);
            String cardLastFour = info.cardnumber.substring(info.cardnumber.length() - 4, info.cardnumber.length());
            String data = info.sysdate;
            vs.textView(R.id.text).setText(Html.fromHtml("Сервис: " + serviceName + "<br/>" +
                    "Логин: " + loginNumber + "<br/>" +
                    "Сумма: " + price + " сум<br/>" +
                    "UzCARD: " + cardFirstFour + " **** **** " + cardLastFour + "<br/>" +
                    "Дата: " + data));
            // The total adds each valueinaccount as a BigDecimal, so two rows of "1000" and
            // "2500.50" give 3500.50 with no floating-point rounding. A value that does not parse
            // throws and stops the listing with an alert.
            total = total.add(new BigDecimal(info.valueinaccount));
            container.addView(vs.view);
        }
        // The total is formatted after the loop, so an empty report shows a total of zero.
        String totalStr = Api.simpleMoneyFormat(total);
        vsRoot.textView(R.id.tv_total).setText(Html.fromHtml("Итого " + totalStr + "  сум"));
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }

}
