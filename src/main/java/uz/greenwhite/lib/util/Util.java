/*
 * Small shared helpers: a command that does nothing, and replacements for null.
 */
package uz.greenwhite.lib.util;

import uz.greenwhite.lib.Command;

public class Util {

    /**
     * Does nothing, e.g. the action of a dialog button that only dismisses.
     */
    public static final Command NOOP = new Command() {
        @Override
        public void apply() {
        }
    };

    public static <T> T nvl(T value, T ifNull) {
        // Only null is replaced, so an empty string or zero is returned as it is.
        return value == null ? ifNull : value;
    }

    /**
     * Returns "" for null.
     */
    public static String nvl(String s) {
        return s == null ? "" : s;
    }
}
