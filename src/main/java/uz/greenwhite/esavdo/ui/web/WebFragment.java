/*
 * Shows a page of HTML from the server inside a WebView. The ArgWeb given to newInstance supplies
 * an id. Once the activity exists, a request for that id runs through JobMate behind a progress
 * dialog. The JSON reply is parsed into Web records, and the first record's title and HTML body
 * are shown. An empty reply or a failed request shows an error alert, and onStop stops listening
 * on the fragment's JobMate.
 */
package uz.greenwhite.esavdo.ui.web;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Web;
import uz.greenwhite.esavdo.common.ArgWeb;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.mold.MoldContentFragment;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class WebFragment extends MoldContentFragment {
    /**
     * Each fragment has its own JobMate, so stopListening in onStop affects only the jobs this
     * fragment started.
     */
    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;

    public static WebFragment newInstance(ArgWeb web) {
        return Mold.parcelableArgumentNewInstance(WebFragment.class, web);
    }

    public ArgWeb getArgWeb() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // vsRoot is kept because showResult finds the WebView through it later. It is set here,
        // before onActivityCreated starts the request.
        vsRoot = new ViewSetup(inflater, container, R.layout.e_web);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArgWeb arg = getArgWeb();
        // The request runs through UIHelper's dialog helper. done receives the raw JSON string and
        // fail receives the Throwable.
        UIHelper.jobMateExecuteWidthDialog(this,
            jobMate,
            ActionJob.newInstance("getList.jsp?login=YOUR_LOGIN&pass=YOUR_PASSWORD&action=13&id=" + arg.id, "web"))
            .done(new Promise.OnDone<String>() {
                @Override
                public void onDone(String json) {
                    MyArray<Web> list = JsonInput.parse(json, Web.JSON_ADAPTER.toArray());
                    // Only the first record is shown. Extra records are ignored, and an empty list
                    // gets a generic error message.
                    if(list.nonEmpty()) {
                        showResult(list.get(0));
                    } else {
                        UI.alertError(getActivity(), getString(R.string.something_is_wrong_try_again));
                    }
                }
            }).fail(new Promise.OnFail() {
            @Override
            public void onFail(Throwable e) {
                UI.alertError(getActivity(), e);
            }
        });
    }

    private void showResult(Web web) {
        Mold.setTitle(getActivity(), web.title);
        WebView webView = vsRoot.id(R.id.web_view);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The base URL and history URL are null, and the body is loaded as UTF-8 HTML text rather
        // than fetched from a URL.
        webView.loadDataWithBaseURL(null, web.body, "text/html", "utf-8", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        jobMate.stopListening();
    }
}
