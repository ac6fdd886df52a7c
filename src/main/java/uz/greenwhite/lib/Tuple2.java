/*
 * An immutable pair of two objects, usable as a composite key. Equality is checked element by
 * element, and the hash combines both elements.
 */
package uz.greenwhite.lib;

import uz.greenwhite.lib.collection.MyPredicate;

public class Tuple2 {
    public final Object first;
    public final Object second;

    public Tuple2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Tuple2)) return false;
        Tuple2 o2 = (Tuple2) o;
        return MyPredicate.equals(o2.first, first) && MyPredicate.equals(o2.second, second);
    }

    @Override
    public int hashCode() {
        int h1 = (first == null) ? 0 : first.hashCode();
        int h2 = (second == null) ? 0 : second.hashCode();
        // XOR of the two hashes, with null counting as 0. For example, hashes 5 and 3 give 6, and
        // a swapped pair gets the same hash.
        return h1 ^ h2;
    }
}
