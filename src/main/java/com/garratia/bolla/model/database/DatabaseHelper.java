/*
 * Holds one SQLiteOpenHelper for "Bolla.db" at schema version 1, plus one shared writable
 * SQLiteDatabase that other code reads from the public mDatabase field. initialize must run before
 * getInstance, and openDatabase must run before anything uses mDatabase. The team table is built
 * on first creation, and dropped and rebuilt on a downgrade.
 */
package com.garratia.bolla.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    public SQLiteDatabase mDatabase;
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Bolla.db";

    private static DatabaseHelper sInstance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each call replaces the singleton with a new helper whose mDatabase is null, so openDatabase
     * must run again afterwards.
     */
    public static void initialize(Context applicationContext) {
        sInstance = new DatabaseHelper(applicationContext);
    }

    /**
     * Returns null, with only a warning logged, when initialize has not run.
     */
    public static DatabaseHelper getInstance() {
        if (sInstance == null) {
            Log.w(TAG, "Get instance of PiChatSQLHelper but it is null.");
        }
        return sInstance;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TeamContract.SQL_CREATE_TEAMS);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the team table when the stored version is newer than DATABASE_VERSION, and
        // creates it afresh.
        db.execSQL(TeamContract.SQL_DELETE_TEAMS);
        onCreate(db);
    }

    public void openDatabase() {
        // An already open database is kept and the call returns early.
        if (mDatabase != null && mDatabase.isOpen()) {
            Log.e(TAG, "Database is already opened while opening");
            return;
        }

        if ((mDatabase != null) && !mDatabase.isOpen()) {
            Log.w(TAG, "Database is not null but not opened.");
        }

        // Opens through the singleton rather than this object, so it needs initialize to have run.
        mDatabase = sInstance.getWritableDatabase();
    }
}
