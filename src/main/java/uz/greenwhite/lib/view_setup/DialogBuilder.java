/*
 * Fluent holder of alert dialog settings that show turns into an AppCompat AlertDialog. Text
 * setters keep either a resource id or text, and show resolves them against the activity. Button
 * setters pair a label with a Command that is wrapped into a click listener. option precomputes
 * item labels and a listener that maps the tapped index back to its item, and all fields persist
 * across show calls.
 */
package uz.greenwhite.lib.view_setup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import uz.greenwhite.lib.Command;
import uz.greenwhite.lib.collection.MyArray;

/**
 * Collects the parts of an alert dialog. show can be called again later, and each call shows a new
 * dialog.
 */
public class DialogBuilder {

    /**
     * Label and action of one option item.
     */
    public interface CommandFacade<T> {
        void apply(T item);

        CharSequence getName(T item);
    }

    // Texts are kept as a string resource id (Integer) or a CharSequence and resolved on show.
    private Object title;
    private Object message;
    private Object positiveLabel;
    private Command positive;
    private Object negativeLabel;
    private Command negative;
    /**
     * Back dismisses the dialog unless cancelable(false) is called.
     */
    private boolean cancelable = true;
    private CharSequence[] optionNames;
    private DialogInterface.OnClickListener optionListener;

    public DialogBuilder title(int resId) {
        this.title = resId;
        return this;
    }

    public DialogBuilder title(CharSequence title) {
        // Passing null clears a title set earlier, since show skips a null title.
        this.title = title;
        return this;
    }

    public DialogBuilder message(int resId) {
        this.message = resId;
        return this;
    }

    public DialogBuilder message(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder positive(int labelResId, Command onClick) {
        this.positiveLabel = labelResId;
        this.positive = onClick;
        return this;
    }

    public DialogBuilder positive(CharSequence label, Command onClick) {
        this.positiveLabel = label;
        this.positive = onClick;
        return this;
    }

    public DialogBuilder negative(int labelResId, Command onClick) {
        this.negativeLabel = labelResId;
        this.negative = onClick;
        return this;
    }

    public DialogBuilder negative(CharSequence label, Command onClick) {
        this.negativeLabel = label;
        this.negative = onClick;
        return this;
    }

    public DialogBuilder cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Shows the items as a list labelled by getName; a tap calls apply with the item.
     */
    public <T> DialogBuilder option(final MyArray<T> items, final CommandFacade<T> facade) {
        // Labels are taken now, so later changes to the items' names do not show; calling option
        // again replaces the earlier list.
        optionNames = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            optionNames[i] = facade.getName(items.get(i));
        }
        optionListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row, the same index the label was read from.
                facade.apply(items.get(which));
            }
        };
        return this;
    }

    public void show(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(text(activity, title));
        }
        if (message != null) {
            builder.setMessage(text(activity, message));
        }
        if (optionNames != null) {
            builder.setItems(optionNames, optionListener);
        }
        // A button appears only when its command is set; a label given with a null command is not
        // shown.
        if (positive != null) {
            builder.setPositiveButton(text(activity, positiveLabel), click(positive));
        }
        if (negative != null) {
            builder.setNegativeButton(text(activity, negativeLabel), click(negative));
        }
        builder.setCancelable(cancelable);
        builder.show();
    }

    private static CharSequence text(Context context, Object text) {
        // An Integer marks a resource id, e.g. android.R.string.ok, which is resolved with
        // getText; anything else is taken as text.
        return text instanceof Integer ? context.getText((Integer) text) : (CharSequence) text;
    }

    private static DialogInterface.OnClickListener click(final Command command) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes itself after a button tap, so the command need not dismiss it.
                command.apply();
            }
        };
    }
}
