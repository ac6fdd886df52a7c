/*
 * Small helpers that run a parameterized SQLite query and map its rows through a CursorReader
 * callback. loadOne is for a single optional row, loadAll is for every row, and ONLY_STRING serves
 * queries whose first column is the wanted text. Both loaders close the cursor in a finally block,
 * so a reader that throws still releases it.
 */
package uz.greenwhite.esavdo.api.persist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import uz.greenwhite.lib.collection.MyArray;

/**
 * Runs a query with its values as parameters and turns the rows into objects with a
 * CursorReader. The cursor is always closed.
 */
class CursorUtil {

    /**
     * Maps the row the cursor currently points at. It must only read columns and never move the
     * cursor, because loadOne and loadAll do all the moving.
     */
    interface CursorReader<T> {
        T read( Cursor c );
    }

    static final CursorReader<String> ONLY_STRING = new CursorReader<String>() {
        @Override
        public String read( Cursor c ) {
            // Column 0 is the first selected column, so the query must put the wanted text first.
            return c.getString( 0 );
        }
    };

    /**
     * Reads the first row only; null when the query returns no row.
     */
    static <T> T loadOne( SQLiteDatabase db, CursorReader<T> reader, String sql, String... args ) {
        Cursor c = db.rawQuery( sql, args );
        try {
            if( c.moveToFirst() ) {
                return reader.read( c );
            }
            return null;
        } finally {
            c.close();
        }
    }

    static <T> MyArray<T> loadAll( SQLiteDatabase db, CursorReader<T> reader, String sql, String... args ) {
        Cursor c = db.rawQuery( sql, args );
        try {
            List<T> result = new ArrayList<>();
            // moveToNext starts from the position before the first row and visits every row. With
            // no rows the loop never runs and an empty MyArray is returned.
            while( c.moveToNext() ) {
                result.add( reader.read( c ) );
            }
            return MyArray.from( result );
        } finally {
            c.close();
        }
    }
}
