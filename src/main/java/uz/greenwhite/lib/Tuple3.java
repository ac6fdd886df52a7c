/*
 * Fields are typed Object, so each reader must cast elements back to the types that were stored.
 */
package uz.greenwhite.lib;

/**
 * Immutable triple whose elements may be null.
 */
public class Tuple3 {
    public final Object first;
    public final Object second;
    public final Object third;

    public Tuple3(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
