/*
 * Case-insensitive text checks that treat null as a value instead of failing.
 */
package uz.greenwhite.lib.util;

public class CharSequenceUtil {

    public static boolean containsIgnoreCase(CharSequence s, CharSequence part) {
        if (s == null || part == null) return false;
        // Both sides are lowercased, so "Apple" contains "PP"; an empty part is found in any text.
        return s.toString().toLowerCase().contains(part.toString().toLowerCase());
    }

    /**
     * Null-safe; null sorts before any text.
     */
    public static int compareToIgnoreCase(CharSequence a, CharSequence b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
