/*
 * Wraps schedules_info.db, whose one schedules table maps field for field onto Schedule. Callers
 * open the store, read or write, then close it. Every query and update uses the db set by open, so
 * calling them before open or after close fails on a null db. Rows are matched by _id, which
 * insert assigns back to the schedule.
 */
package com.valdaza.apps.app.manager.schedules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The schedules, kept in the SQLite database schedules_info.db. */
public class ScheduleStore {

    private static final String TABLE = "schedules";
    /**
     * Order matters: getSchedules reads the cursor's columns by index in this order.
     */
    private static final String[] COLUMNS = {
            "_id", "action", "hour", "minute", "enabled", "repeating", "vibrate", "ringtone", "last_run"};

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public ScheduleStore(Context context) {
        // Version 1 with an empty onUpgrade: the table is created only when the database file is
        // first made.
        helper = new SQLiteOpenHelper(context, "schedules_info.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT,"
                        + " hour INTEGER, minute INTEGER, enabled INTEGER, repeating INTEGER, vibrate INTEGER,"
                        + " ringtone TEXT, last_run INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open(boolean readOnly) {
        db = readOnly ? helper.getReadableDatabase() : helper.getWritableDatabase();
    }

    public void close() {
        // Closes the database the helper opened; open must be called again before further use.
        helper.close();
        db = null;
    }

    public List<Schedule> getSchedules() {
        List<Schedule> schedules = new ArrayList<Schedule>();
        // Rows come back ordered by _id, so the oldest inserted schedule comes first.
        Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                Schedule s = new Schedule();
                s.id = c.getInt(0);
                s.action = c.getString(1);
                s.hour = c.getInt(2);
                s.minute = c.getInt(3);
                // Booleans are stored as 0 or 1; any non-zero value reads as true.
                s.enabled = c.getInt(4) != 0;
                s.repeating = c.getInt(5) != 0;
                s.vibrate = c.getInt(6) != 0;
                s.ringtoneUri = c.getString(7);
                s.lastRun = c.getLong(8);
                schedules.add(s);
            }
        } finally {
            c.close();
        }
        return schedules;
    }

    /** Stores a new schedule and gives it its id. */
    public void insert(Schedule s) {
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves the id at -1,
        // which later updates match to no row.
        s.id = (int) db.insert(TABLE, null, values(s));
    }

    public void update(Schedule s) {
        update(s, values(s));
    }

    public void updateEnabled(Schedule s) {
        ContentValues values = new ContentValues();
        values.put("enabled", s.enabled ? 1 : 0);
        update(s, values);
    }

    public void updateLastRun(Schedule s) {
        ContentValues values = new ContentValues();
        values.put("last_run", s.lastRun);
        update(s, values);
    }

    private void update(Schedule s, ContentValues values) {
        // An id with no row, such as -1, updates nothing and raises no error.
        db.update(TABLE, values, "_id = ?", new String[] {Integer.toString(s.id)});
    }

    private static ContentValues values(Schedule s) {
        // _id is left out, so the database assigns it on insert and an update never changes it.
        ContentValues values = new ContentValues();
        values.put("action", s.action);
        values.put("hour", s.hour);
        values.put("minute", s.minute);
        values.put("enabled", s.enabled ? 1 : 0);
        values.put("repeating", s.repeating ? 1 : 0);
        values.put("vibrate", s.vibrate ? 1 : 0);
        values.put("ringtone", s.ringtoneUri);
        values.put("last_run", s.lastRun);
        return values;
    }
}
