/*
 * An immutable holder for three values a credit check needs: whether a recipient is set, the cart
 * total, and the guarantor's maximum amount.
 */
package uz.greenwhite.esavdo.ui.checkout.credit;

import java.math.BigDecimal;

public class CreditValidate {

    public final boolean hasRecipient;

    /**
     * сумма заказа(cart)
     */
    public final BigDecimal total;

    public final BigDecimal guarantMaxAmount;

    public CreditValidate(boolean hasRecipient, BigDecimal total, BigDecimal guarantMaxAmount) {
        this.hasRecipient = hasRecipient;
        this.total = total;
        this.guarantMaxAmount = guarantMaxAmount;
    }
}
