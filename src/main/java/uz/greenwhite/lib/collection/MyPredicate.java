/*
 * MyArray.filter keeps elements for which apply returns true, and equals backs the key comparison
 * in find.
 */
package uz.greenwhite.lib.collection;

/**
 * Tests an element.
 */
public abstract class MyPredicate<E> {
    public abstract boolean apply(E element);

    /**
     * Null-safe equality.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
