/*
 * Checks two Api rules without running the app. A card's expiry must last at least as many months
 * from now as the credit runs. A sum is shown rounded up to the next fifty from its whole part.
 */
package uz.greenwhite.esavdo.api;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The card-expiry rule of the credit card steps; the rounding of sums shown. */
public class ApiRulesTest {

    /** The card's "YY" and "MM" for the month that is the given number of months from now. */
    private static String[] expiry(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        // Locale.US fixes the digits, and the split yields the two-digit year and the two-digit
        // month, the pair validateBankCardYearAndMonth takes.
        return new SimpleDateFormat("yy MM", Locale.US).format(c.getTime()).split(" ");
    }

    private static boolean valid(int monthsLeft, int monthDiff) {
        String[] e = expiry(monthsLeft);
        return Api.validateBankCardYearAndMonth(e[0], e[1], monthDiff);
    }

    @Test
    public void cardMustOutlastTheCredit() {
        // A card that expires before the credit's last month is refused: expired, this month,
        // or mid-credit.
        assertFalse(valid(-1, 6));
        assertFalse(valid(0, 6));
        assertFalse(valid(5, 6));
        assertFalse(valid(11, 12));
        // The boundary is equality: a card that lasts exactly the credit's months passes (6 for
        // 6), while one month less fails (5 for 6). Results depend on the current clock.
        assertTrue(valid(6, 6));
        assertTrue(valid(13, 12));
    }

    @Test
    public void sumsRoundUpToFiftyFromTheirWholePart() {
        // 1234.56 drops to 1234 and rounds up to 1250; comparing with moneyFormat(1250) keeps the
        // number formatting out of the check.
        assertEquals(Api.moneyFormat(1250), Api.moneyFormat(new BigDecimal("1234.56")));
    }
}
