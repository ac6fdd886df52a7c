/*
 * Named string settings kept in a TableValue store, each falling back to a default when no row
 * exists. nextSequence keeps a counter in one of them.
 */
package uz.greenwhite.esavdo.api.kernel;

import uz.greenwhite.esavdo.api.persist.TableValue;
import uz.greenwhite.lib.error.AppError;

public class DataValue {
    public final TableValue tbl;

    public final Value sequence;
    public final Value card;
    public final Value message;
    public final Value serviceList;
    public final Value goodsList;

    public DataValue(TableValue tbl) {
        this.tbl = tbl;
        this.sequence = new Value("sequence", "0");
        this.card = new Value("card", "[]");
        this.message = new Value("message", "[]");
        this.serviceList = new Value("serviceList", "[]");
        this.goodsList = new Value("goodsList", "[]");
    }

    /**
     * Synchronized on this object so concurrent callers get distinct numbers. With nothing stored,
     * the default "0" yields 1, and a stored "4" yields and saves 5.
     */
    public synchronized int nextSequence() {
        String s = sequence.get();
        int i = 0;
        if (s != null) {
            i = Integer.parseInt(s);
        }
        i++;
        sequence.set(String.valueOf(i));
        return i;
    }

    /**
     * An inner class, so each Value reads and writes its code through the enclosing tbl. set
     * rejects null with an AppError.
     */
    public class Value {
        public final String code;
        public final String defaultValue;

        Value(String code, String defaultValue) {
            this.code = code;
            this.defaultValue = defaultValue;
        }

        public String get() {
            String s = tbl.load(code);
            return (s != null) ? s : defaultValue;
        }

        public void set(String value) {
            if (value == null) {
                throw AppError.NullPointer();
            }
            tbl.save(code, value);
        }
    }
}
