package com.solnovik.confpal.c.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Thin wrapper around the app's SQLite database, opened read-write on an existing file (the copy
 * of the bundled database). The constructor never throws: when the file cannot be opened, getDb()
 * returns null.
 */
public class DBUtil {
    public static final String LOG_PREFIX_CONFPAL = "DBUtil";

    /**
     * Stays null if opening failed. Every method below dereferences it, so check getDb() first.
     */
    private SQLiteDatabase db = null;

    public DBUtil(String dbPath, SQLiteDatabase.CursorFactory factory) {
        try {
            // Without CREATE_IF_NECESSARY, a missing file fails to open rather than creating an
            // empty database.
            db = SQLiteDatabase.openDatabase(dbPath, factory, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "Could not open " + dbPath + ": " + e);
            db = null;
        }
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Raw query; the caller closes the cursor.
     */
    public Cursor select(String sql) {
        return db.rawQuery(sql, null);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    /**
     * Returns the new row id, or -1 on error.
     */
    public long insert(String table, ContentValues values) {
        // With no nullColumnHack, empty values insert nothing and return -1.
        return db.insert(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed. A null whereClause updates every row.
        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * Runs a complete DELETE statement, for example "DELETE FROM log WHERE id=3".
     */
    public void delete(String sql) {
        db.execSQL(sql);
    }
}
