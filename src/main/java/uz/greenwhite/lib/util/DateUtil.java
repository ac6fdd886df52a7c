/*
 * Holds the day.month.year formatter, one per thread, since SimpleDateFormat keeps mutable state
 * while parsing and formatting.
 */
package uz.greenwhite.lib.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    /**
     * The user-facing date format.
     */
    public static final ThreadLocal<SimpleDateFormat> FORMAT_AS_DATE = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        }
    };
}
