/*
 * Asks how much bonus to spend on the current checkout and stores the answer on the active
 * CheckoutPInfoFragment. The dialog reads its starting values from that fragment and its
 * ArgCheckout, so that fragment must be the activity's current content when the dialog is created.
 * A valid amount is written back to the fragment's maxBonus field, which is where the chosen bonus
 * is returned.
 */
package uz.greenwhite.esavdo.ui.checkout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;

import java.math.BigDecimal;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.common.widget.MoneyWatcher;
import uz.greenwhite.esavdo.ui.checkout.pay.CheckoutPInfoFragment;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgCheckout;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class BonusDialog extends DialogFragment {

    public static void show(FragmentActivity activity) {
    }

    public BonusDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CheckoutPInfoFragment content = (CheckoutPInfoFragment) Mold.getContentFragment(getActivity());
        ArgCheckout arg = content.getArgCheckout();
        final ViewSetup vsRoot = new ViewSetup(getActivity(), R.layout.e_checkout_bonus);
        vsRoot.editText(R.id.et_bonus).addTextChangedListener(new MoneyWatcher());
        // The field starts with the whole-number part of the bonus, for example 1500.75 becomes
        // "1500". A value with no dot, such as 1500, is kept whole.
        String txt = Util.nvl(content.maxBonus, arg.maxBonus).toPlainString();
        int dotIndex = txt.indexOf(".");
        txt = txt.substring(0, dotIndex == -1 ? txt.length() : dotIndex);
        vsRoot.textView(R.id.text_bonus).setText(Html.fromHtml(getString(R.string.checkout_bonus_dialog, Api.simpleMoneyFormat(arg.maxBonus))));
        vsRoot.editText(R.id.et_bonus).setText(txt);
        // setCancelable(false) means the dialog closes only through its buttons. The negative
        // button has no listener, so it just dismisses and leaves the fragment's maxBonus
        // unchanged.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(vsRoot.view)
                .setCancelable(false)
                .setTitle(getString(R.string.checkout_bonus))
                .setPositiveButton(getString(R.string.continue_checkout), null)
                .setNegativeButton(getString(R.string.checkout_do_not_use_checkout), null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                // The positive click handler is replaced after the dialog is shown. The default
                // AlertDialog handler would dismiss on every press; this one keeps the dialog open
                // when the input is invalid.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Spaces are stripped before parsing, so "1 500" becomes "1500". An empty
                        // field fails the parse below and triggers the format alert.
                        String bonusStr = vsRoot.editText(R.id.et_bonus).getText().toString().replace(" ", "");
                        try {
                            new BigDecimal(bonusStr);
                        } catch (Exception e) {
                            UI.appMsgAlert(getActivity(), R.string.incorrect_money_format);
                            return;
                        }
                        content.maxBonus = new BigDecimal(bonusStr);
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }
}
