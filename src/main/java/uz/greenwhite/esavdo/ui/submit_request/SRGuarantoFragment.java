/*
 * Collects a guarantor's first name, last name, phone and tax number, and passes them with the
 * incoming argument to the guarantor acceptance screen. The phone field gets a formatting watcher
 * and is checked on continue, while the tax number is passed on without any check. A second button
 * opens a fixed web page in an external browser.
 */
package uz.greenwhite.esavdo.ui.submit_request;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.bean.GuarantUser;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRGuarantAccept;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRGuarantor;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class SRGuarantoFragment extends MyMoldContentFragment {

    public static SRGuarantoFragment newInstance(ArgSRGuarantor arg) {
        return Mold.parcelableArgumentNewInstance(SRGuarantoFragment.class, arg);
    }

    public ArgSRGuarantor getArgSRGuarantor() {
        return Mold.parcelableArgument(this);
    }

    /**
     * Created in onCreateView; the later callbacks read their views through it.
     */
    public ViewSetup vsRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_sr_guarantor);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.submit_your_application);

        vsRoot.editText(R.id.et_phone).addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.et_phone), "+998");

        vsRoot.id(R.id.inn_browser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When showAouthDialog returns true the browser is not opened.
                if (UIApi.showAouthDialog(getActivity())) return;
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://decl.soliq.uz/fizint/m3/gettin")));
            }
        });
        vsRoot.id(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIApi.showAouthDialog(getActivity())) return;
                continueCheckout();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the card count on every start of this screen.
        UIHelper.reloadCardCount();
    }

    private void continueCheckout() {
        String name = vsRoot.editText(R.id.et_name).getText().toString();
        String last_name = vsRoot.editText(R.id.et_last_name).getText().toString();
        // Spaces are removed before the phone check, but the tax number is read as typed and may
        // be empty.
        String phone = vsRoot.editText(R.id.et_phone).getText().toString().replace(" ", "");
        String inn = vsRoot.editText(R.id.et_inn).getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(last_name) || TextUtils.isEmpty(phone)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }
        // A full number such as "+998901234567" is 13 characters: the plus, three country digits
        // and nine more. Anything else is refused, including the bare "+998" prefix.
        if (phone.startsWith("+") && phone.length() == 13) {
            GuarantUser guarantUser = new GuarantUser(name, last_name, phone, inn);
            // Pairs the guarantor with the whole previous argument, so later screens can still
            // read bankCard and credit from it.
            ArgSRGuarantAccept acceptGuarantor = new ArgSRGuarantAccept(guarantUser, getArgSRGuarantor());
            Mold.addContent(getActivity(), SRGuarantAcceptFragment.newInstance(acceptGuarantor));
        } else {
            UI.appMsgAlert(getActivity(), R.string.incorrect_phone_number);
        }
    }
}
