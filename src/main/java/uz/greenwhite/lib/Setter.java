/*
 * Holds one public value, which is null until something assigns it.
 */
package uz.greenwhite.lib;

/**
 * Mutable holder that anonymous classes can write to.
 */
public class Setter<T> {
    public T value;
}
