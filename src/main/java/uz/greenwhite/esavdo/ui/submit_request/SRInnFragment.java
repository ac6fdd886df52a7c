/*
 * Asks the applicant for a nine-character tax number and decides whether the request needs a
 * guarantor. On setup it shows the credit's minimum guarantor amount and the logged-in user's
 * first and last name. On continue it either opens the guarantor entry screen or goes straight to
 * submission with the default guarantor card.
 */
package uz.greenwhite.esavdo.ui.submit_request;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.UIApi;
import uz.greenwhite.esavdo.api.UIHelper;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.bean.GuarantCard;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.ui.MyMoldContentFragment;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRGuarantor;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSRInn;
import uz.greenwhite.esavdo.ui.submit_request.argument.ArgSubmitRequest;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class SRInnFragment extends MyMoldContentFragment {

    private ViewSetup vsRoot;

    /**
     * Reads back, through Mold, the parcelable argument attached to this fragment.
     */
    public ArgSRInn getArgSRInn() {
        return Mold.parcelableArgument(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vsRoot = new ViewSetup(inflater, container, R.layout.e_sr_inn);
        return vsRoot.view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Mold.setTitle(getActivity(), R.string.submit_your_application);

        vsRoot.id(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIApi.showAouthDialog(getActivity())) return;
                continueCheckout();
            }
        });

        vsRoot.id(R.id.inn_browser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UIApi.showAouthDialog(getActivity())) return;
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://decl.soliq.uz/fizint/m3/gettin")));
            }
        });
        ArgSRInn argSRInn = getArgSRInn();
        // The info text embeds the credit's minimum guarantor amount, the same threshold that
        // continueCheckout compares the price against.
        vsRoot.textView(R.id.inn_info).setText(
                getString(R.string.checkout_inn_info22, Api.simpleMoneyFormat(argSRInn.credit.getCreditGuarantorMinAmount()))
        );

        User user = Gateway.instance.getUser();
        vsRoot.textView(R.id.inn_user_name).setText(String.format("%s %s", user.firstName, user.lastName));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the card count on every start of this screen.
        UIHelper.reloadCardCount();
    }

    private void continueCheckout() {
        // The number is read as typed, untrimmed, so any space counts toward the nine-character
        // rule.
        String inn = vsRoot.textView(R.id.et_inn).getText().toString();
        if (TextUtils.isEmpty(inn)) {
            UI.appMsgAlert(getActivity(), R.string.checkout_enter_inn);
            return;
        }
        if (inn.length() != 9) {
            UI.appMsgAlert(getActivity(), R.string.checkout_error_inn_number);
            return;
        }
        User user = Gateway.instance.getUser();
        ArgSRInn arg = getArgSRInn();
        // A guarantor is required when the price is at least the minimum guarantor amount and the
        // user's vipCard is empty or "0". For example, a price of 5000000 against a minimum of
        // 3000000 leaves 2000000, which is not negative, so such a user goes to the guarantor
        // screen. A price below the minimum, or any other vipCard value, skips it.
        if (new BigDecimal(arg.userData.price).subtract(arg.credit.getCreditGuarantorMinAmount()).compareTo(BigDecimal.ZERO) >= 0
                && (TextUtils.isEmpty(user.vipCard) || "0".equals(user.vipCard))) {
            ArgSRGuarantor gArg = new ArgSRGuarantor(inn, arg);
            Mold.addContent(getActivity(), SRGuarantoFragment.newInstance(gArg));
        } else {
            // Without a guarantor, GuarantCard.DEFAULT fills the guarantor slot, and the tax
            // number just entered joins the other fields taken from the argument.
            ArgSubmitRequest argSubmitRequest = new ArgSubmitRequest(GuarantCard.DEFAULT, inn, arg.address, arg.bankCard, arg.paymentMethod, arg.credit, arg.userData);
            Mold.addContent(getActivity(), SubmitRequestFragment.newInstance(argSubmitRequest));
        }
    }

}
