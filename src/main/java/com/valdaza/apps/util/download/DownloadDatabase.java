/*
 * Stores download records in one SQLite table named downloads and reads them back as
 * DownloadRecord objects. Callers call open first, then insert, update, delete or query through
 * the handle it sets, and call close afterwards. Every instance method except open and close needs
 * open to have run. loadDownloads runs the whole open, read and close cycle itself, filters rows
 * by status and drops records that share a url and path. StartTimeComparator orders records by
 * their end time for display.
 */
package com.valdaza.apps.util.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import shell.ExternalStorage;

public class DownloadDatabase {

    /**
     * Order matters: loadDownloads reads cursor columns by index, so 0 is _id, 4 is status, 5 is
     * resume_on_boot, 6 is length, 7 is start_time and 8 is end_time.
     */
    public static final String[] COLUMNS = {"_id", "name", "url", "dlpath", "status",
            "resume_on_boot", "length", "start_time", "end_time"};

    /**
     * Both fields are replaced on every open. database stays null until the first open, and close
     * checks for that.
     */
    private DownloadDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private Context context;

    /**
     * The context is kept to find the database file and to build a fresh helper on each open.
     */
    public DownloadDatabase(Context context) {
        this.context = context;
    }

    /**
     * Opens db for reading and collects every row whose status equals type, or all rows when type
     * is null. It then removes url and path duplicates and closes the cursor and db. A row that
     * throws while being read, such as one with a null status when type is not null, is skipped
     * and the load carries on.
     */
    public static List<DownloadRecord> loadDownloads(DownloadDatabase db, String type) {
        List<DownloadRecord> loadDownloads = new ArrayList<>();
        db.open(false);
        Cursor cursor = db.queryAll();
        cursor.moveToFirst();
        loadDownloads.clear();
        // The loop counts rows instead of testing moveToNext's result, so moveToNext still runs
        // once for each row, even after a skipped row.
        for (int i = 0; i < cursor.getCount(); i++) {
            try {
                String itemStatus = cursor.getString(4);
                if (type == null || itemStatus.equals(type)) {
                    int itemId = cursor.getInt(0);
                    String itemName = cursor.getString(1);
                    String itemUrl = cursor.getString(2);
                    String itemPath = cursor.getString(3);
                    // resume_on_boot is stored as 1 or 0, and any value other than 1 reads as
                    // false.
                    boolean itemResume = cursor.getInt(5) == 1;
                    long itemSize = cursor.getLong(6);
                    long itemStartTime = cursor.getLong(7);
                    long itemEndTime = cursor.getLong(8);
                    // The record constructor takes the resume flag last, after the three long
                    // values, so its argument order differs from the column order.
                    loadDownloads.add(new DownloadRecord(
                            itemId,
                            itemName,
                            itemUrl,
                            itemPath,
                            itemStatus,
                            itemSize,
                            itemStartTime,
                            itemEndTime,
                            itemResume));
                }
            } catch (Exception e) {
            }
            cursor.moveToNext();
        }
        // Drop records whose url and path are shared by another record still in the list
        for (Iterator<DownloadRecord> iterator = loadDownloads.iterator(); iterator.hasNext(); ) {
            DownloadRecord dr = iterator.next();
            boolean remove = false;
            // Each record is compared only with records still in the list, so the last of a group
            // of duplicates survives. For A, B and C sharing url and dlPath: A is dropped while B
            // and C remain, B is dropped because C remains, and C is kept because A and B are
            // gone.
            for (DownloadRecord other : loadDownloads) {
                if (dr != other) {
                    if (other.url.equals(dr.url) && other.dlPath.equals(dr.dlPath)) {
                        remove = true;
                    }
                }
            }
            if (remove) {
                // Removing through the iterator keeps the outer loop valid, and the inner for-each
                // has finished reading the list before this runs.
                iterator.remove();
            }
        }
        cursor.moveToFirst();
        cursor.close();
        db.close();
        return loadDownloads;
    }

    /**
     * Closes through the helper, which closes the handle it opened. Before the first open it does
     * nothing.
     */
    public void close() {
        if (database != null) {
            this.dbHelper.close();
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails. The flag is
     * stored as 1 or 0, which is the form loadDownloads reads.
     */
    public long insertDownload(String name, String url, String dlPath, String status,
                               boolean resumeOnBoot, long length, long startTime, long endTime) {
        ContentValues args = new ContentValues();
        args.put("name", name);
        args.put("url", url);
        args.put("dlpath", dlPath);
        args.put("status", status);
        args.put("resume_on_boot", resumeOnBoot ? 1 : 0);
        args.put("length", length);
        args.put("start_time", startTime);
        args.put("end_time", endTime);
        return this.database.insert("downloads", null, args);
    }

    /**
     * True only when at least one row with this _id was deleted.
     */
    public boolean deleteDownload(int rowId) {
        return this.database.delete("downloads", "_id='" + rowId + "'", null) > 0;
    }

    /**
     * Returns every row, unsorted, with columns in COLUMNS order. The caller must close the
     * cursor.
     */
    public Cursor queryAll() {
        return this.database.query("downloads", COLUMNS,
                null, null, null, null, null);
    }

    /**
     * Reads seq from the first row of sqlite_sequence, which SQLite keeps for autoincrement
     * tables. Returns -1 when there is no row, as before any insert. The cursor is closed in
     * finally even if reading fails.
     */
    public int getLastId() {
        Cursor c = this.database.rawQuery("SELECT seq FROM sqlite_sequence", null);
        try {
            return (c != null && c.moveToFirst()) ? c.getInt(0) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Closes any earlier helper before making a new one, so repeated opens on one instance don't
     * pile up handles. write picks the writable or the readable handle, and since it is unboxed it
     * must not be null.
     */
    public DownloadDatabase open(Boolean write) throws SQLException {
        if (this.database != null) {
            this.dbHelper.close();
        }
        File db = this.context.getDatabasePath(DownloadDatabaseHelper.DATABASE_NAME);
        if (!db.canWrite() && db.exists()) {
            ExternalStorage command = null;
            command.run("chmod 0666 \"" + db + "\"");
        }
        this.dbHelper = new DownloadDatabaseHelper(this.context);
        if (write) {
            this.database = this.dbHelper.getWritableDatabase();
        } else {
            this.database = this.dbHelper.getReadableDatabase();
        }
        return this;
    }

    /**
     * Overwrites all eight data columns of row rowId and reports whether any row matched.
     */
    public boolean updateDownload(int rowId, String name, String url, String dlPath,
                                  String status, boolean resumeOnBoot, long length,
                                  long startTime, long endTime) {
        ContentValues args = new ContentValues();
        args.put("name", name);
        args.put("url", url);
        args.put("dlpath", dlPath);
        args.put("status", status);
        args.put("resume_on_boot", resumeOnBoot ? 1 : 0);
        args.put("length", length);
        args.put("start_time", startTime);
        args.put("end_time", endTime);
        return this.database.update("downloads", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Writes one column of row rowId, using fieldName as the column name as given. Only String,
     * Integer and Long values are written; anything else, null included, returns false without
     * touching the database.
     */
    public boolean updateField(int rowId, String fieldName, Object object) {
        ContentValues args = new ContentValues();
        if (object instanceof String) {
            args.put(fieldName, (String) object);
        } else if (object instanceof Integer) {
            args.put(fieldName, (Integer) object);
        } else if (object instanceof Long) {
            args.put(fieldName, (Long) object);
        } else {
            return false;
        }
        return this.database.update("downloads", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Changes only the status column and leaves the others as they are.
     */
    public boolean updateStatus(int rowId, String status) {
        ContentValues args = new ContentValues();
        args.put("status", status);
        return this.database.update("downloads", args, "_id=" + rowId, null) > 0;
    }

    /**
     * compare reads only endTime, never startTime. ascending puts the earlier end first and false
     * reverses that, so end times 100, 300, 200 sort to 300, 200, 100. Equal end times compare as
     * 0.
     */
    public static class StartTimeComparator implements Comparator<DownloadRecord> {

        private boolean ascending;

        public StartTimeComparator(boolean asc) {
            this.ascending = asc;
        }

        @Override
        public int compare(DownloadRecord lhs, DownloadRecord rhs) {
            if (lhs.endTime > rhs.endTime) {
                return ascending ? 1 : -1;
            } else if (lhs.endTime < rhs.endTime) {
                return ascending ? -1 : 1;
            }
            return 0;
        }
    }

    /**
     * Creates the downloads table the first time the file is opened. Because _id uses
     * autoincrement, SQLite keeps the sqlite_sequence row that getLastId reads.
     */
    private static class DownloadDatabaseHelper extends SQLiteOpenHelper {
        static final String DATABASE_NAME = "downloads.db";
        static final int DATABASE_VERSION = 1;

        DownloadDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table downloads( _id integer primary key autoincrement, "
                    + "name text, url text, dlpath text, status text, resume_on_boot integer, "
                    + "length integer, start_time integer, end_time integer);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Mutable holder for one row. loadDownloads fills it, and the list screen reads id, url,
     * dlPath, length and endTime from it.
     */
    public static class DownloadRecord {
        public int id;
        public String name;
        public String url;
        public String dlPath;
        public String status;
        public long length;
        public long startTime;
        public long endTime;
        public boolean resumeOnBoot;

        public DownloadRecord(int id, String name, String url, String dlPath, String status,
                              long length, long startTime, long endTime, boolean resumeOnBoot) {
            this.id = id;
            this.name = name;
            this.url = url;
            this.dlPath = dlPath;
            this.status = status;
            this.length = length;
            this.startTime = startTime;
            this.endTime = endTime;
            this.resumeOnBoot = resumeOnBoot;
        }
    }
}
