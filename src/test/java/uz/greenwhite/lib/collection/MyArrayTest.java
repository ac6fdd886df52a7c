/*
 * Runs MyArray's chained operations on a four-string array and checks each result: filter with a
 * predicate that records what it sees, map to BigDecimal with one null, then filterNotNull and
 * reduce, find by a mapped key, and append followed by sort. The final mkString on a proves that
 * none of these calls changed the source array.
 */
package uz.greenwhite.lib.collection;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyArrayTest {

    @Test
    public void operationsReturnNewArrays() {
        MyArray<String> a = MyArray.from("b3", "a1", "c2", "a4");

        // filter calls the predicate once per element, in order (callers keep state in it).
        final StringBuilder seen = new StringBuilder();
        MyArray<String> onlyA = a.filter(new MyPredicate<String>() {
            @Override
            public boolean apply(String s) {
                seen.append(s);
                return s.startsWith("a");
            }
        });
        assertEquals("b3a1c2a4", seen.toString());
        assertEquals("[a1,a4]", onlyA.mkString("[", ",", "]"));

        MyMapper<String, String> firstLetter = new MyMapper<String, String>() {
            @Override
            public String apply(String s) {
                return s.substring(0, 1);
            }
        };
        MyArray<BigDecimal> numbers = a.map(new MyMapper<String, BigDecimal>() {
            @Override
            public BigDecimal apply(String s) {
                // "c2" maps to null on purpose. map keeps that null, so the size stays 4, and
                // filterNotNull later drops it.
                return s.startsWith("c") ? null : new BigDecimal(s.substring(1));
            }
        });
        assertEquals(4, numbers.size());
        MyArray<BigDecimal> notNull = numbers.filterNotNull();
        // The non-null values are 3, 1 and 4, so folding from ZERO with add gives 8.
        assertEquals(new BigDecimal(8), notNull.reduce(BigDecimal.ZERO, new MyReducer<BigDecimal, BigDecimal>() {
            @Override
            public BigDecimal apply(BigDecimal acc, BigDecimal e) {
                return acc.add(e);
            }
        }));

        // find compares each element's mapped first letter with the key and returns the first hit,
        // so "a1" wins over "a4". No element maps to "z", so the second call gives null.
        assertEquals("a1", a.find("a", firstLetter));
        assertNull(a.find("z", firstLetter));

        // append returns a new array with "d0" at the end, and sort orders that copy.
        MyArray<String> sorted = a.append("d0").sort(new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                return x.compareTo(y);
            }
        });
        assertEquals("a1 a4 b3 c2 d0", sorted.mkString("", " ", ""));
        assertEquals("b3,a1,c2,a4", a.mkString("", ",", ""));
        // nvl(null) is expected to give an empty array, not null.
        assertTrue(MyArray.nvl(null).isEmpty());
    }
}
