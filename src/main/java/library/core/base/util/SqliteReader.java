/*
 * Reads a SQLite file through read-only connections, opening a new one for each call and closing
 * it with its cursor when the call ends. getTables lists table names from sqlite_master, and
 * getColumns turns a table's first rows into one map per column.
 */
package library.core.base.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a SQLite database file (read-only): its table names and a table's columns.
 */
public class SqliteReader {

    private final File database;

    public SqliteReader(File database) {
        this.database = database;
    }

    public List<String> getTables() {
        List<String> tables = new ArrayList<>();
        // Every entry of type table is listed, internal ones such as sqlite_sequence included,
        // sorted by name.
        try (SQLiteDatabase db = open();
             Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name",
                     new String[]{"table"})) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        return tables;
    }

    /**
     * One map per column of the table, in column order: "name" the column's name, "values" its
     * values of the first rows (null shown as "NULL", blobs as "BLOB").
     */
    public List<HashMap<String, Object>> getColumns(String table, int rowLimit) {
        List<HashMap<String, Object>> columns = new ArrayList<>();
        try (SQLiteDatabase db = open();
             Cursor c = db.query("\"" + table.replace("\"", "\"\"") + "\"", null, null, null, null, null, null,
                     String.valueOf(rowLimit))) {
            String[] names = c.getColumnNames();
            // Sized by getCount, which cannot exceed rowLimit. With 2 columns and 3 rows this
            // gives a 2×3 array filled column by column.
            String[][] values = new String[names.length][c.getCount()];
            for (int row = 0; c.moveToNext(); row++) {
                for (int col = 0; col < names.length; col++) {
                    int type = c.getType(col);
                    // Null and blob cells get fixed labels, because getString fails on blobs and
                    // gives no text for null.
                    values[col][row] = type == Cursor.FIELD_TYPE_NULL ? "NULL"
                            : type == Cursor.FIELD_TYPE_BLOB ? "BLOB" : c.getString(col);
                }
            }
            for (int col = 0; col < names.length; col++) {
                HashMap<String, Object> column = new HashMap<>();
                column.put("name", names[col]);
                column.put("values", values[col]);
                columns.add(column);
            }
        }
        return columns;
    }

    private SQLiteDatabase open() {
        return SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
