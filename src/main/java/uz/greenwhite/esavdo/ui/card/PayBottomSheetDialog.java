/*
 * Shows a bottom sheet that summarises the cart totals carried in the ArgPay fragment argument and
 * leads into checkout. onCreateDialog inflates the layout, writes the total, price, delivery,
 * service, subtotal, bonus and grand total lines, and wires two buttons: one closes the sheet and
 * the other starts checkout. Checkout first needs an authorised Gateway. Without it, the user is
 * offered the login screen. With it, a CheckoutDeliverFragment is pushed with card data picked by
 * the argument's card type. When the sheet appears, it is forced into the collapsed state.
 */
package uz.greenwhite.esavdo.ui.card;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import java.math.BigDecimal;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.api.Api;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.ui.arg.ArgPay;
import uz.greenwhite.esavdo.ui.checkout.pay.CheckoutDeliverFragment;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgPayDeliver;
import uz.greenwhite.esavdo.ui.not_loged.NOLoginFragment;
import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.mold.Mold;
import uz.greenwhite.lib.util.Util;
import uz.greenwhite.lib.view_setup.ShortHtml;
import uz.greenwhite.lib.view_setup.UI;
import uz.greenwhite.lib.view_setup.ViewSetup;

public class PayBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Wraps the argument into a new fragment instance and shows it under the "pay-detail" tag, so
     * the bottom sheet can be rebuilt from its arguments after the activity is recreated.
     */
    public static void show(FragmentActivity activity, ArgPay pay) {
        Mold.parcelableArgumentNewInstance(PayBottomSheetDialog.class, pay)
                .show(activity.getSupportFragmentManager(), "pay-detail");
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all data must
     * come from the parcelable argument and not from constructor parameters.
     */
    public PayBottomSheetDialog() {
    }

    public ArgPay getArgPay() {
        return Mold.parcelableArgument(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.Theme_Design_BottomSheetDialog);
        final ViewSetup vsRoot = new ViewSetup(getActivity(), R.layout.e_card_pay_dialog);

        final ArgPay arg = getArgPay();

        ShortHtml html = UI.html().v(Api.moneyFormat(arg.bdTotalPrice))
                .v(" ").v(getString(R.string.sum));
        // The quantity suffix is added only when the total quantity is not exactly one. compareTo
        // is used so that 1.00 also counts as one, where equals would fail on the scale. For
        // example, a quantity of 3 yields the formatted price, the sum label, then "3" and the
        // word for items.
        if (arg.bdTotalQuant.compareTo(BigDecimal.ONE) != 0)
            html.v(" ").v(arg.bdTotalQuant.toPlainString()).v(" товара");
        vsRoot.textView(R.id.tv_pay_total_text).setText(html.html());

        // Each amount is printed as it is stored in the argument, followed by the sum label, with
        // no money formatting, unlike the headline total above.
        vsRoot.textView(R.id.pay_price).setText(String.format("%s %s", arg.pay_price, getString(R.string.sum)));
        vsRoot.textView(R.id.pay_deliver).setText(String.format("%s %s", arg.pay_deliver, getString(R.string.sum)));

        vsRoot.textView(R.id.pay_service).setText(String.format("%s %s", arg.pay_service, getString(R.string.sum)));
        vsRoot.textView(R.id.pay_preditog).setText(String.format("%s %s", arg.pay_preditog, getString(R.string.sum)));
        vsRoot.textView(R.id.pay_bonus).setText(String.format("%s %s", arg.pay_bonus, getString(R.string.sum)));
        vsRoot.textView(R.id.pay_total).setText(String.format("%s %s", arg.pay_total, getString(R.string.sum)));

        vsRoot.id(R.id.tv_pay_total_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        vsRoot.id(R.id.tv_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unauthorised user gets a dialog offering the login screen, and the click ends
                // without opening checkout. "Later" does nothing.
                if (!Gateway.instance.isAuthorization()) {
                    UI.dialog().title("")
                            .message("Вам необходимо авторизоватся")
                            .negative("Позже", Util.NOOP)
                            .positive("Авторизоватся", new Command() {
                                @Override
                                public void apply() {
                                    NOLoginFragment.open(getActivity());
                                }
                            }).show(getActivity());
                    return;
                }
                ArgPay argPay = getArgPay();
                // The cast assumes the activity's Mold data is a CardData; any other type throws
                // ClassCastException here.
                CardData cardData = (CardData) Mold.getData(getActivity());

                // A card type equal to CardPayFragment.CART_TYPE passes the regular pay data;
                // every other type passes the vip data. The sheet is dismissed only after the
                // checkout fragment has been added.
                Mold.addContent(getActivity(),
                        CheckoutDeliverFragment.newInstance(
                                new ArgPayDeliver(
                                        CardPayFragment.CART_TYPE == argPay.cardType ? cardData.pay : cardData.vip,
                                        argPay.cardType, argPay.maxBonus, arg)));
                dismiss();
            }
        });

        dialog.setContentView(vsRoot.view);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // design_bottom_sheet is the support library's container for the sheet's content.
                // It is looked up in the show listener because it exists only once the dialog is
                // shown.
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        return dialog;
    }
}
