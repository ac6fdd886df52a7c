/*
 * Folds one element into an accumulator and returns the new accumulator.
 */
package uz.greenwhite.lib.collection;

public abstract class MyReducer<A, E> {
    public abstract A apply(A acc, E element);
}
