/*
 * Base for form state that lists its variables through gatherVariables.
 */
package uz.greenwhite.lib.variable;

import uz.greenwhite.lib.collection.MyArray;

/**
 * Form state made of variables.
 */
public abstract class VariableLike {

    protected abstract MyArray<Variable> gatherVariables();
}
