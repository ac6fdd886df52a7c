/*
 * Immutable spinner entry whose label doubles as its toString, so it can feed a plain adapter
 * directly.
 */
package uz.greenwhite.lib.variable;

/**
 * One spinner entry: a code, the label shown and any attached object.
 */
public class SpinnerOption {
    public final String code;
    public final CharSequence name;
    public final Object tag;

    public SpinnerOption(String code, CharSequence name, Object tag) {
        this.code = code;
        this.name = name;
        this.tag = tag;
    }

    public String getId() {
        return code;
    }

    /**
     * The label, as shown by a spinner's ArrayAdapter.
     */
    @Override
    public String toString() {
        // String.valueOf keeps a null name from failing and shows "null" instead.
        return String.valueOf(name);
    }
}
