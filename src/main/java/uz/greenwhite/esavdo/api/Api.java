/*
 * Static helpers for screens: resource lookups through the application context, and number
 * formatting for prices, credit amounts and card expiry checks. The money formatters drop any
 * fractional part, round the last two digits of the whole number to 50 or 100, then group digits
 * with DecimalFormat, whose grouping separator follows the default locale. calculatePrice raises a
 * base price by trade and delivery percents and returns plain decimal text.
 */
package uz.greenwhite.esavdo.api;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uz.greenwhite.esavdo.ESavdoApp;

public final class Api {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; its month/year
     * text is split apart in validateBankCardYearAndMonth.
     */
    public static final ThreadLocal<SimpleDateFormat> FORMAT_AS_DATE = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM/yyyy", Locale.US);
        }
    };

    public static int getColor(int id) {
        return getContext().getResources().getColor(id);
    }

    public static Context getContext() {
        return ESavdoApp.getContext();
    }

    public static String getString(int id) {
        return getContext().getString(id);
    }

    public static String simpleMoneyFormat(String text) {
        return simpleMoneyFormat(new BigDecimal(text));
    }

    public static String simpleMoneyFormat(BigDecimal value) {
        // The pattern has no decimal digits, so fractions are rounded HALF_EVEN; in an English
        // locale, 1234567.5 gives 1,234,568.
        DecimalFormat format = new DecimalFormat("###,###,###,###");
        return format.format(value);
    }

    public static String moneyFormat2(BigDecimal value) {
        String s = value.toPlainString();
        int index = s.indexOf(".");
        if (index == -1) {
            index = s.length();
        }

        // The fraction is cut off, not rounded: 1999.99 becomes 1999 and is then grouped as 1,999.
        s = s.substring(0, index);
        return simpleMoneyFormat(s);
    }

    public static String moneyFormat(BigDecimal sum) {
        String s = sum.toPlainString();
        int index = s.indexOf(".");
        if (index == -1) {
            index = s.length();
        }

        s = s.substring(0, index);

        // Amounts below 100 return the truncated digits with no grouping or rounding, so 99.5
        // gives "99".
        if (new BigDecimal(100).subtract(sum).compareTo(BigDecimal.ZERO) > 0) {
            return s;
        }

        BigDecimal result = new BigDecimal(s);
        // The last two digits decide the rounding: 1234 has 34, adds 16 and becomes 1250; 1275 has
        // 75, adds 25 and becomes 1300; 1250 and 1300 stay as they are.
        String result100 = s.substring(s.length() - 2, s.length());

        if (!"00".equals(result100)) {
            int resultInt100 = Integer.parseInt(result100);
            if (resultInt100 < 50) {
                result = result.add(new BigDecimal(50 - resultInt100));
            } else if (resultInt100 > 50) {
                result = result.add(new BigDecimal(100 - resultInt100));
            }
        }

        return simpleMoneyFormat(result);
    }

    public static String moneyFormat(String sum) {
        int index = sum.indexOf(".");
        if (index == -1) {
            index = sum.length();
        }

        sum = sum.substring(0, index);
        // Integer.parseInt throws NumberFormatException for text outside the int range or
        // containing grouping characters.
        return moneyFormat(Integer.parseInt(sum));
    }

    public static String moneyFormat(Integer sum) {
        // Only values above 100 are rounded, so 75 is formatted unchanged; a null argument throws
        // when it is unboxed.
        if (sum > 100) {
            String s = String.valueOf(sum);
            String result100 = s.substring(s.length() - 2, s.length());

            if (!"00".equals(result100)) {
                int resultInt100 = Integer.parseInt(result100);
                if (resultInt100 < 50) {
                    sum += 50 - resultInt100;
                } else if (resultInt100 > 50) {
                    sum += 100 - resultInt100;
                }
            }
        }

        DecimalFormat format = new DecimalFormat("###,###,###,###");
        return format.format(sum);
    }

    public static int creditFormat(Integer sum) {
        // Rounds up to the next hundred, never to 50: 1234 becomes 1300 and 1200 stays. Amounts
        // below 100 are returned unchanged.
        if (sum < 100) {
            return sum;
        }

        String s = String.valueOf(sum);
        String result100 = s.substring(s.length() - 2, s.length());

        if (!result100.equals("00")) {
            int resultInt100 = Integer.parseInt(result100);
            sum += 100 - resultInt100;
            return sum;
        } else {
            return sum;
        }
    }

    public static String simpleCreditFormat(BigDecimal amount) {
        return simpleCreditFormat(amount.toPlainString());
    }

    public static String simpleCreditFormat(String amount) {
        // Spaces are stripped so grouped text like "1 234.56" parses; intValue drops the fraction
        // to give 1234, which creditFormat then raises to 1300.
        int value = new BigDecimal(amount.replace(" ", "")).intValue();
        return simpleCreditFormat(value);
    }

    public static String simpleCreditFormat(Integer amount) {
        return simpleMoneyFormat("" + creditFormat(amount));
    }

    public static String calculatePrice(String price, String tradePercent, String deliveryPercent) {
        String trade = TextUtils.isEmpty(tradePercent) ? "0" : tradePercent;
        String delivery = TextUtils.isEmpty(deliveryPercent) ? "0" : deliveryPercent;

        // The two percents are summed and moved two places left: price 1000, trade 10 and delivery
        // 5 give 1000 × 1.15 = 1150.00. Null or empty percents count as 0.
        BigDecimal totalPrice = new BigDecimal(price).multiply(BigDecimal.ONE.add(new BigDecimal(trade).add(new BigDecimal(delivery)).movePointLeft(2)));
        return totalPrice.toPlainString();
    }

    public static boolean validateBankCardYearAndMonth(String year, String month, int monthDiff) {
        String expDate = FORMAT_AS_DATE.get().format(new Date());
        String sp[] = expDate.split("/");

        int cardYear = Integer.parseInt(year);
        int cardMonth = Integer.parseInt(month);

        // Only the last two digits of the current year are kept, so the year argument must be
        // two-digit as well.
        int nowYear = Integer.parseInt(sp[1].substring(2, 4));
        int nowMonth = Integer.parseInt(sp[0]);

        // The card is valid while it expires at least monthDiff months after the current one
        if (((cardYear - nowYear) * 12 + (cardMonth - nowMonth)) >= monthDiff) {
            // For example, card year 27 month 5 against current year 26 month 3 gives 12 + 2 = 14
            // months, which passes for any monthDiff up to 14.
            return true;
        }

        return false;
    }
}
