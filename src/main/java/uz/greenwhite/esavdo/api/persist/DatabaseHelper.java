/*
 * Creates and upgrades the app's SQLite schema through SQLiteOpenHelper. The helper calls onCreate
 * for a new file and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package uz.greenwhite.esavdo.api.persist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database file by name. The only table is oc_value (TableValue); an upgrade drops
 * it and creates it again, so stored values are lost when the version changes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number is what makes onUpgrade run on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper( Context context, String name ) {
        // The null factory means the default cursor factory is used.
        super( context, name, null, DATABASE_VERSION );
    }

    @Override
    public void onCreate( SQLiteDatabase db ) {
        db.execSQL( TableValue.getCreateDDL() );
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        db.execSQL( TableValue.getDropDDL() );
        onCreate( db );
    }
}
