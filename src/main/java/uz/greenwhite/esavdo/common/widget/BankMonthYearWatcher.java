/*
 * A TextWatcher that rewrites an expiry field after each edit, using the same scheme as
 * BankCardWatcher but producing a month/year shape.
 */
package uz.greenwhite.esavdo.common.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a card expiry as "MM/YY": only digits are kept, at most 4, with "/" after the month
 * once the year is being typed.
 */
public class BankMonthYearWatcher implements TextWatcher {
    /**
     * This is set only while the watcher's own replace runs.
     */
    boolean bol = false;

    @Override
    public void afterTextChanged(Editable s) {
        if (bol) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        // "1" stays "1" and "12" stays "12" with no slash. "123" becomes "12/3", and "12/255" is
        // cut to the digits "1225" and becomes "12/25". Deleting only the slash of "12/3" brings
        // it back, because the digits do not change.
        String value = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!value.equals(s.toString())) {
            // The replace calls this watcher again; the flag makes that call return at once.
            bol = true;
            s.replace(0, s.length(), value);
            bol = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
