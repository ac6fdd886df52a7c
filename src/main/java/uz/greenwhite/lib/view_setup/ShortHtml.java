/*
 * Accumulates HTML markup in a buffer and renders it with Html.fromHtml. Two flags remember
 * whether bold and red are open, so b and fRed alternate between opening and closing tags.
 */
package uz.greenwhite.lib.view_setup;

import android.text.Html;
import android.text.TextUtils;

/**
 * Builds a short styled text. b() and fRed() toggle, so they are called in open/close pairs, and
 * each c(color) is closed by c().
 */
public class ShortHtml {

    private final StringBuilder sb = new StringBuilder();
    private boolean bold;
    private boolean red;

    /**
     * Appends the text, escaped. Null appends nothing.
     */
    public ShortHtml v(CharSequence text) {
        if (text != null) {
            // Escaping keeps user text such as "a<b" from being read as a tag.
            sb.append(TextUtils.htmlEncode(text.toString()));
        }
        return this;
    }

    public ShortHtml br() {
        sb.append("<br/>");
        return this;
    }

    public ShortHtml b() {
        // For example, b().v("x").b() yields <b>x</b>.
        sb.append(bold ? "</b>" : "<b>");
        bold = !bold;
        return this;
    }

    /**
     * Opens a font of the color, e.g. "#16c021".
     */
    public ShortHtml c(String color) {
        sb.append("<font color=\"").append(color).append("\">");
        return this;
    }

    public ShortHtml c() {
        sb.append("</font>");
        return this;
    }

    public ShortHtml fRed() {
        sb.append(red ? "</font>" : "<font color=\"#FF0000\">");
        red = !red;
        return this;
    }

    public CharSequence html() {
        // The buffer is not cleared, so a second call renders everything appended so far.
        return Html.fromHtml(sb.toString());
    }
}
