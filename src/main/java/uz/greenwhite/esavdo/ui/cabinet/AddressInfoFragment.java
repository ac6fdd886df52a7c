/*
 * Shows one address read-only, taken from the ArgAddress passed to newInstance, with an edit
 * button that opens AddressAddFragment for the same argument. Every text is filled, and its row is
 * hidden when the value is empty. When the screen above pops with a Boolean, which
 * AddressAddFragment does after a save or a removal, this screen pops itself as well.
 */
package uz.greenwhite.esavdo.ui.cabinet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.common.ArgAddress;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class AddressInfoFragment extends MyMoldContentFragment {

    public static AddressInfoFragment newInstance(ArgAddress address) {
        return Mold.parcelableArgumentNewInstance(AddressInfoFragment.class, address);
    }

    private ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_address_info);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ArgAddress arg = getArgAddress();
        vsRoot.id(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIApi.showAouthDialog(getActivity())) {
                    return;
                }
                // Passes the same argument on, so the form opens in edit mode whenever the address
                // has an id.
                Mold.addContent(getActivity(), AddressAddFragment.newInstance(arg));
            }
        });

        vsRoot.textView(R.id.tv_user_name)
                .setText(String.format("%s %s"
                        , arg.address.lastName, arg.address.firstName));
        vsRoot.textView(R.id.tv_email).setText(arg.address.email);
        vsRoot.textView(R.id.tv_phone_number).setText(arg.address.phone);

        vsRoot.textView(R.id.tv_address1).setText(arg.address.address1);
        vsRoot.textView(R.id.tv_address2).setText(arg.address.address2);

        // An empty or null value hides the whole row, not just the text, because TextUtils.isEmpty
        // treats null as empty.
        vsRoot.id(R.id.ll_email).setVisibility(!TextUtils.isEmpty(arg.address.email)
                ? View.VISIBLE
                : View.GONE);
        vsRoot.id(R.id.ll_phone_number).setVisibility(!TextUtils.isEmpty(arg.address.phone)
                ? View.VISIBLE
                : View.GONE);

        vsRoot.id(R.id.ll_address1).setVisibility(!TextUtils.isEmpty(arg.address.address1)
                ? View.VISIBLE
                : View.GONE);
        vsRoot.id(R.id.ll_address2).setVisibility(!TextUtils.isEmpty(arg.address.address2)
                ? View.VISIBLE
                : View.GONE);

    }

    // a Boolean result means the address was changed or removed above
    @Override
    public void onAboveContentPopped(Object poppedResult) {
        // A pop with any non-Boolean result, or with none, leaves this screen open.
        if (poppedResult instanceof Boolean) {
            Mold.popContent(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        UIHelper.reloadCardCount();
    }

    private ArgAddress getArgAddress() {
        return Mold.parcelableArgument(this);
    }
}
