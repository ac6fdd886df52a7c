package uz.greenwhite.lib.variable;

/**
 * A value of an editable form, bound to a view by ViewSetup.
 */
public interface Variable {
}
