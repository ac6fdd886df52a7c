/*
 * Plugs the shared card-pick screen into the pay-now checkout. The parcelable ArgBankPaycard
 * carries the earlier checkout choices. When a card is picked, those choices and the card are
 * copied into an ArgCheckout, and the order info screen is pushed.
 */
package uz.greenwhite.esavdo.ui.checkout.pay;

import uz.greenwhite.esavdo.R;
import uz.greenwhite.esavdo.bean.BankCard;
import uz.greenwhite.esavdo.ui.cabinet.BankCardPickFragment;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgBankPaycard;
import uz.greenwhite.esavdo.ui.checkout.pay.argument.ArgCheckout;
import uz.greenwhite.lib.mold.Mold;

/**
 * Bank-card step of the pay-now checkout for the UzCard payment method. Lists the user's saved
 * cards; picking one opens the order review with that card. A card is added on the cabinet's add
 * screen, and the list reloads on return.
 */
public class CheckoutBankCardFragment extends BankCardPickFragment {

    /**
     * The argument is stored as a parcelable and read back by getArgBankPaycard.
     */
    public static CheckoutBankCardFragment newInstance(ArgBankPaycard arg) {
        return Mold.parcelableArgumentNewInstance(CheckoutBankCardFragment.class, arg);
    }

    public ArgBankPaycard getArgBankPaycard() {
        return Mold.parcelableArgument(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e_checkout_bank_card;
    }

    @Override
    protected int getTitleId() {
        return R.string.checkout_order;
    }

    @Override
    protected void onCardPicked(BankCard card) {
        ArgBankPaycard arg = getArgBankPaycard();
        // Every earlier choice is passed on unchanged, and only the picked card is added.
        ArgCheckout argCheckout = new ArgCheckout(arg.card, arg.address,
                arg.deliverMethod, arg.paymentMethod, card,
                arg.cartType, arg.maxBonus, arg.argPay);
        Mold.addContent(getActivity(), CheckoutPInfoFragment.newInstance(argCheckout));
    }
}
