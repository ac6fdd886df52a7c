/*
 * Wraps a private Object[] that no outside code can reach, because every factory either copies its
 * input or receives a freshly built array, and the iterator rejects remove. Transforming methods
 * such as filter, map, append and sort build a new array and leave the receiver untouched.
 */
package uz.greenwhite.lib.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Immutable list; every operation that "changes" it returns a new array.
 */
public class MyArray<E> implements Iterable<E> {

    /**
     * One shared empty instance holds no elements, so emptyArray can hand it out under any element
     * type.
     */
    private static final MyArray<Object> EMPTY = new MyArray<Object>(new Object[0]);

    @SuppressWarnings("unchecked")
    public static <E> MyArray<E> emptyArray() {
        return (MyArray<E>) EMPTY;
    }

    @SafeVarargs
    public static <E> MyArray<E> from(E... items) {
        // Copies the varargs into a plain Object[], so later writes to the caller's array do not
        // show here and append can store any element.
        return new MyArray<E>(Arrays.copyOf(items, items.length, Object[].class));
    }

    public static <E> MyArray<E> from(List<E> items) {
        return new MyArray<E>(items.toArray());
    }

    public static <E> MyArray<E> nvl(MyArray<E> a) {
        return a == null ? MyArray.<E>emptyArray() : a;
    }

    private final Object[] items;

    private MyArray(Object[] items) {
        this.items = items;
    }

    public int size() {
        return items.length;
    }

    public boolean isEmpty() {
        return items.length == 0;
    }

    public boolean nonEmpty() {
        return items.length > 0;
    }

    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < items.length;
            }

            @Override
            @SuppressWarnings("unchecked")
            public E next() {
                if (index >= items.length) throw new java.util.NoSuchElementException();
                return (E) items[index++];
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Keeps the original order, and an array with no matches gives a new empty array rather than
     * the shared EMPTY.
     */
    public MyArray<E> filter(MyPredicate<E> p) {
        ArrayList<Object> result = new ArrayList<Object>();
        for (E item : this) {
            if (p.apply(item)) result.add(item);
        }
        return new MyArray<E>(result.toArray());
    }

    public <R> MyArray<R> map(MyMapper<E, R> m) {
        Object[] result = new Object[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = m.apply(get(i));
        }
        return new MyArray<R>(result);
    }

    public <A> A reduce(A initial, MyReducer<A, E> r) {
        A acc = initial;
        for (E item : this) {
            acc = r.apply(acc, item);
        }
        return acc;
    }

    public <K> E find(K key, MyMapper<E, K> keyAdapter) {
        for (E item : this) {
            // Returns the first element whose key equals the given key, or null when none does. A
            // null key matches an element whose mapped key is null.
            if (MyPredicate.equals(key, keyAdapter.apply(item))) return item;
        }
        return null;
    }

    public MyArray<E> append(E item) {
        // For example, [a, b].append(c) gives [a, b, c], and the original still holds two
        // elements.
        Object[] result = Arrays.copyOf(items, items.length + 1);
        result[items.length] = item;
        return new MyArray<E>(result);
    }

    @SuppressWarnings("unchecked")
    public MyArray<E> sort(Comparator<E> c) {
        Object[] result = items.clone();
        // Sorting the clone leaves this array unchanged, and Arrays.sort on objects is stable, so
        // equal elements keep their order.
        Arrays.sort(result, (Comparator<Object>) c);
        return new MyArray<E>(result);
    }

    public MyArray<E> filterNotNull() {
        ArrayList<Object> result = new ArrayList<Object>();
        for (Object item : items) {
            if (item != null) result.add(item);
        }
        return new MyArray<E>(result.toArray());
    }

    public String mkString(String prefix, String delimiter, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < items.length; i++) {
            if (i > 0) sb.append(delimiter);
            // For example, [1, 2] with "[", ", " and "]" gives "[1, 2]", an empty array gives
            // "[]", and null elements print as null.
            sb.append(String.valueOf(items[i]));
        }
        return sb.append(suffix).toString();
    }
}
