/*
 * Opens the writable SQLite database oc_data.db through DatabaseHelper on construction and exposes
 * its settings as a DataValue.
 */
package uz.greenwhite.esavdo.api.kernel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import uz.greenwhite.esavdo.api.persist.DatabaseHelper;
import uz.greenwhite.esavdo.api.persist.TableValue;

public final class Database {
    private final DatabaseHelper helper;
    private final SQLiteDatabase conn;

    public final DataValue value;

    public Database(Context context) {
        this.helper = new DatabaseHelper(context, getDatabaseName());
        this.conn = this.helper.getWritableDatabase();

        this.value = new DataValue(new TableValue(conn));
    }

    public static String getDatabaseName() {
        return "oc_data.db";
    }
}
