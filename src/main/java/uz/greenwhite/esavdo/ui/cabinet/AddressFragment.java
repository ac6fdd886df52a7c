/*
 * Lists the user's saved addresses and opens the screens for adding or viewing one. Every onStart
 * requests userInfo.jsp?action=8 behind a wait dialog, parses the reply as an array of Address,
 * and result() rebuilds the rows. Tapping the new-address row or an address row passes the
 * UIApi.showAouthDialog check. It then opens AddressAddFragment for a blank address or
 * AddressInfoFragment for the tapped one.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.schedule.ActionJob;
import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.esavdo.common.ArgAddress;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.job.JobMate;
import uz.greenwhite.lib.job.Promise;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class AddressFragment extends MyMoldContentFragment {

    private final JobMate jobMate = new JobMate();
    private ViewSetup vsRoot;

    public static AddressFragment newInstance() {
        return new AddressFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_address);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle2(getActivity(), R.string.addresses);

        vsRoot.id(R.id.ll_new_address)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UIApi.showAouthDialog(getActivity())) {
                            return;
                        }
                        // ArgAddress(null) opens the form without an existing address, so
                        // AddressAddFragment goes down its add path.
                        Mold.addContent(getActivity(), AddressAddFragment.newInstance(new ArgAddress(null)));
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();

        // The request runs in onStart rather than once at creation, so the list is fetched again
        // each time the fragment starts.
        UIHelper.jobMateExecuteWidthDialog(this, jobMate,
                ActionJob.newInstance("userInfo.jsp?action=8", "address"),
                R.string.please_wait)
                .done(new Promise.OnDone<String>() {
                    @Override
                    public void onDone(String result) {
                        result(JsonInput.parse(result, Address.JSON_ADAPTER.toArray()));
                    }
                })
                .fail(new Promise.OnFail() {
                    @Override
                    public void onFail(Throwable err) {
                        UI.appMsgAlert(getActivity(), err);
                    }
                });
    }

    private void result(MyArray<Address> addresses) {
        final LinearLayout ll_address_list
                = vsRoot.id(R.id.ll_address_list);
        // Clearing first keeps rows from doubling when onStart loads the list again. An empty
        // array leaves the list blank.
        ll_address_list.removeAllViews();
        for (final Address address : addresses) {
            ViewSetup vsRow = new ViewSetup(getActivity(), R.layout.e_address_row);
            // Shows the last name before the first name, separated by one space.
            vsRow.textView(R.id.text).setText(String.format("%s %s", address.lastName, address.firstName));
            vsRow.textView(R.id.text_detail).setText(address.getAddress());
            ll_address_list.addView(vsRow.view);
            // Each listener captures its own final address, so a tap opens the info screen for the
            // row that was tapped.
            vsRow.id(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UIApi.showAouthDialog(getActivity())) {
                        return;
                    }
                    Mold.addContent(getActivity(),
                            AddressInfoFragment.newInstance(new ArgAddress(address)));
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the shared JobMate listening when the fragment stops. onStart issues a new request
        // on the next start.
        jobMate.stopListening();
    }
}
