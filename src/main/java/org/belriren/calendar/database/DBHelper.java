/*
 * Keeps notes in one SQLite table inside a private database file. The constructor opens or creates
 * the file and makes sure the table exists, so every later call can assume it. Writes go through
 * save, update and delete, which catch any exception and report it as false; loadAll and
 * clearTable let exceptions through. One SQLiteDatabase handle is shared by every method until
 * close.
 */
package org.belriren.calendar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBHelper {
    private static final String DATABASE_NAME = "note_tab.db";
    private static final String NOTE_TABLE = "note_tab";
    public static final String NOTE_CONTENT = "note_content";
    public static final String NOTE_PERIOD = "note_period";
    public static final String NOTE_DATE = "note_date";
    public static final String NOTE_TIME = "note_time";
    private SQLiteDatabase db;
    private Context context;
    private static final String TAG = "DBHelper";

    public DBHelper(Context _context) {
        this.context = _context;
        db = this.context.openOrCreateDatabase(DATABASE_NAME,
                Context.MODE_PRIVATE, null);
        // Runs before any other method can be called, so inserts and queries never meet a missing
        // table.
        createTable();
        Log.v(TAG, "db path=" + db.getPath());
    }

    /** create note_table */
    public void createTable() {
        try {
            // IF NOT EXISTS makes repeat calls harmless. ID as INTEGER PRIMARY KEY gets a new
            // rowid on each insert, and the declared type Long gives the date and time columns
            // numeric affinity.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + NOTE_TABLE
                    + " (ID INTEGER PRIMARY KEY, "
                    + NOTE_CONTENT
                    + " TEXT,"
                    + NOTE_DATE
                    + " Long,"
                    + NOTE_TIME + " Long);");
            Log.v(TAG, "create table " + NOTE_TABLE + " ok");
        } catch (Exception e) {
            Log.v(TAG, "create table " + NOTE_TABLE + " err,table exists.");
        }
    }

    /** insert into note_table */
    public boolean save(String content, long date, long time) {
        Object args[] = new Object[] { content, date, time };
        try {
            // Values are bound to the ? placeholders in order, so content is never spliced into
            // the SQL text.
            db.execSQL("insert into " + NOTE_TABLE
                    + " (note_content,note_date,note_time)" + " values "
                    + "(?,?,?);", args);
            Log.v(TAG, "insert table " + NOTE_TABLE + " ok!!!");
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public boolean update(ContentValues values, String whereClause,
            String[] whereArgs) {
        try {
            // The affected-row count is dropped, so true means only that nothing threw, including
            // when no row matched.
            db.update(NOTE_TABLE, values, whereClause, whereArgs);
            Log.v(TAG, "update table " + NOTE_TABLE + " ok");
            return true;
        } catch (Exception e) {
            Log.v(TAG, "insert table " + NOTE_TABLE + " err");
            return false;
        }
    }

    public boolean delete(String whereClause, String[] whereArgs) {
        try {
            db.delete(NOTE_TABLE, whereClause, whereArgs);
            Log.v(TAG, "delete date ok");
            return true;
        } catch (Exception e) {
            Log.v(TAG, "delete date err");
            return false;
        }
    }

    /** load all notes ordered by date */
    public Cursor loadAll() {
        return db.query(NOTE_TABLE, null, null, null, null, null,
                NOTE_DATE + " ASC");
    }

    /** clear note_table */
    public int clearTable() {
        return db.delete(NOTE_TABLE, null, null);
    }

    public void close() {
        db.close();
    }
}
