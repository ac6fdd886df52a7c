/*
 * A TextWatcher that rewrites the whole field after each edit into grouped card digits. Only
 * afterTextChanged has work to do.
 */
package uz.greenwhite.esavdo.common.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a card number as "#### #### #### ####": only digits are kept, at most 16, with a space
 * between each group of four.
 */
public class BankCardWatcher implements TextWatcher {
    /**
     * This is true only while the watcher is replacing the text itself.
     */
    boolean formatting = false;

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        // For example, pasting "8600-1234 5678" gives the digits "860012345678", which the loop
        // below turns into "8600 1234 5678".
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 16) {
            digits = digits.substring(0, 16);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before index 4, 8 and 12, never before the first digit and never at the
            // end.
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        String value = sb.toString();
        // When the text is already in this form, nothing is replaced.
        if (!value.equals(s.toString())) {
            // The replace calls this watcher again; the flag makes that call return at once.
            formatting = true;
            s.replace(0, s.length(), value);
            formatting = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
