/*
 * MyArray.map converts elements with it, and MyArray.find uses it to extract keys.
 */
package uz.greenwhite.lib.collection;

/**
 * Maps an element to a value, e.g. a key; the result may be null.
 */
public abstract class MyMapper<E, R> {
    public abstract R apply(E element);
}
