/*
 * Keeps string values by code in the SQLite table oc_value and supplies that table's create and
 * drop DDL to the owning database code. save is an upsert on the code primary key, so saving an
 * existing code replaces its value.
 */
package uz.greenwhite.esavdo.api.persist;

import android.database.sqlite.SQLiteDatabase;

import uz.greenwhite.lib.collection.MyArray;

public class TableValue {

    public final SQLiteDatabase conn;

    public TableValue( SQLiteDatabase conn ) {
        this.conn = conn;
    }

    public String load( String code ) {
        // Returns whatever CursorUtil.loadOne gives when no row matches the code.
        return CursorUtil.loadOne( conn, CursorUtil.ONLY_STRING, "SELECT val FROM oc_value WHERE code = ?", code );
    }

    public void save( String code, String val ) {
        // val must be non-null because the column is declared NOT NULL.
        conn.execSQL( "INSERT OR REPLACE INTO oc_value(code, val) VALUES(?,?)", new Object[]{ code, val } );
    }

    public MyArray<String> loadAllCodes() {
        return CursorUtil.loadAll( conn, CursorUtil.ONLY_STRING, "SELECT code FROM oc_value" );
    }

    static String getCreateDDL() {
        return "CREATE TABLE IF NOT EXISTS oc_value(" +
               "code TEXT NOT NULL," +
               "val TEXT NOT NULL," +
               "PRIMARY KEY(code))";
    }

    static String getDropDDL() {
        return "DROP TABLE IF EXISTS oc_value";
    }
}
