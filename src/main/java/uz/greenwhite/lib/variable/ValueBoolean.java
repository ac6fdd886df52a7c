/*
 * A mutable boolean holder, so a flag can be shared and changed through one reference.
 */
package uz.greenwhite.lib.variable;

public class ValueBoolean {

    private boolean value;

    public ValueBoolean(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
