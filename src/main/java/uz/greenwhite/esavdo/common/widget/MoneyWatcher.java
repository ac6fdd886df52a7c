/*
 * Reformats a numeric text field in place after each edit, grouping the digits with spaces. The
 * formatting flag lets it ignore the edits that its own rewrite causes.
 */
package uz.greenwhite.esavdo.common.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class MoneyWatcher implements TextWatcher {
        /**
         * Set before the rewrite and cleared by the nested call that sees the inserted text. The
         * clear() in between leaves the field empty, so that nested call does nothing.
         */
        boolean formatting=false;
        private final DecimalFormat formatter;
        private final DecimalFormatSymbols symbols;
    public MoneyWatcher(){
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        symbols = formatter.getDecimalFormatSymbols();
    }

        @Override
        public void afterTextChanged(Editable s) {

            if (!formatting){
                if (!TextUtils.isEmpty(s)) {
                formatting=true;


                try {
                    // Spaces from an earlier pass are removed first, so "1 234" parses as 1234.
                    // Text that is not a number throws, which only resets the flag and leaves the
                    // field as typed.
                    BigDecimal inputVal = new BigDecimal(s.toString().replace(" ", ""));

                        symbols.setGroupingSeparator(' ');
                        formatter.setDecimalFormatSymbols(symbols);
                        // longValue keeps just the integer part, so "1234567.8" is written back as
                        // "1 234 567".
                        String Value = formatter.format(inputVal.longValue());
                        s.clear();
                        s.insert(0, Value);

                } catch (Exception e) {
                    formatting = false;
                }
            }
            }else {
                if (!TextUtils.isEmpty(s)) {
                    formatting=false;
                }
            }

        }


        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {


        }

    }
