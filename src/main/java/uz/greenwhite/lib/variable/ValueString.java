/*
 * Holds form text and normalizes every assignment, so getText and getValue return the same
 * non-null, length-capped string.
 */
package uz.greenwhite.lib.variable;

/**
 * Text value of at most maxLength characters; never null ("" when empty).
 */
public class ValueString implements Variable {

    private final int maxLength;
    private String text = "";

    public ValueString(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return text;
    }

    public void setText(String text) {
        if (text == null) text = "";
        // For example, maxLength 3 turns "abcdef" into "abc".
        if (text.length() > maxLength) text = text.substring(0, maxLength);
        this.text = text;
    }
}
