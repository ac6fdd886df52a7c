/*
 * Holds the option list and the current choice; ViewSetup binds it to a Spinner and matches the
 * choice by identity.
 */
package uz.greenwhite.lib.variable;

import uz.greenwhite.lib.collection.MyArray;

/**
 * Choice of one option out of a fixed list.
 */
public class ValueSpinner implements Variable {

    private final MyArray<SpinnerOption> options;
    private SpinnerOption value;

    public ValueSpinner(MyArray<SpinnerOption> options, SpinnerOption selected) {
        this.options = options;
        // Selected may be null or outside options; binding then shows the first option.
        this.value = selected;
    }

    public MyArray<SpinnerOption> getOptions() {
        return options;
    }

    public SpinnerOption getValue() {
        return value;
    }

    public void setValue(SpinnerOption value) {
        this.value = value;
    }
}
