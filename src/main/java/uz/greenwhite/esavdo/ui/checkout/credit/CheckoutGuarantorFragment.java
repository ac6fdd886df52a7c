/*
 * Takes a guarantor's first name, last name and phone number and checks them. It then opens the
 * guarantor accept step with a GuarantUser wrapped in ArgGuarantAccept together with the incoming
 * ArgGuarantor. Both buttons first go through the authorization dialog check; one continues and
 * the other opens an external page in a browser.
 */
package uz.greenwhite.esavdo.ui.checkout.credit;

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
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgGuarantAccept;
import uz.greenwhite.esavdo.ui.checkout.credit.argument.ArgGuarantor;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class CheckoutGuarantorFragment extends MyMoldContentFragment {

    private ViewSetup vsRoot;

    /**
     * The arguments are stored as a parcelable through Mold, and getArgGuarantor reads them back
     * when the next step is built.
     */
    public static CheckoutGuarantorFragment newInstance(ArgGuarantor args) {
        return Mold.parcelableArgumentNewInstance(CheckoutGuarantorFragment.class, args);
    }

    public ArgGuarantor getArgGuarantor() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_checkout_guarantor);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.app_name);
        // The formatting watcher inserts spaces as the number is typed; continueCheckout removes
        // them before measuring the length.
        vsRoot.editText(R.id.et_phone)
                .addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Seeds the phone field with the "+998" country prefix through UIHelper.
        UIHelper.pasteTextInFocus(vsRoot.editText(R.id.et_phone), "+998");
        vsRoot.id(R.id.inn_browser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UIApi.showAouthDialog(getActivity())) {
                    return;
                }
                // An ACTION_VIEW intent hands the page to whatever app on the device handles the
                // link.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://decl.soliq.uz/fizint/m3/gettin"));
                startActivity(i);
            }
        });
        vsRoot.id(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UIApi.showAouthDialog(getActivity())) {
                    return;
                }
                continueCheckout();
            }
        });
    }


    /**
     * Names are checked only for being empty, and the phone only after its spaces are removed.
     */
    private void continueCheckout() {
        String firstName = vsRoot.editText(R.id.et_name).getText().toString();
        String lastName = vsRoot.editText(R.id.et_last_name).getText().toString();
        String phone = vsRoot.editText(R.id.et_phone).getText().toString();
        phone = phone.replace(" ", "");
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(phone)) {
            UI.appMsgAlert(getActivity(), R.string.not_all_fields_are_filled);
            return;
        }
        // As on the application's guarantor step: "+" and 12 more characters, so the bare "+998" is refused.
        if (!phone.startsWith("+") || phone.length() != 13) {
            UI.appMsgAlert(getActivity(), R.string.incorrect_phone_number);
            return;
        }
        GuarantUser guarantUser = new GuarantUser(firstName, lastName, phone, "");
        Mold.addContent(getActivity(),
                CheckoutGuarantAcceptFragment.newInstance(
                        new ArgGuarantAccept(
                                guarantUser,
                                getArgGuarantor()
                        )
                )
        );
    }

}
