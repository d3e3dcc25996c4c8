/*
 * Defines the SQLite team table and reads and writes its rows through DatabaseHelper's mDatabase.
 * Rows hold an auto-assigned integer _id and a teamName text column; only a Team's id and name
 * cross between objects and rows. Each data method needs DatabaseHelper.initialize and
 * openDatabase to have run first. The methods are synchronized on their TeamContract instance, so
 * only calls through the same instance exclude one another.
 */
package com.garratia.bolla.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.garratia.bolla.model.datastructures.Team;

import java.util.ArrayList;
import java.util.List;

public final class TeamContract {
    public static String TAG = TeamContract.class.getSimpleName().toString();
    public TeamContract() {}

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /* Inner class that defines the table contents */
    public static abstract class TeamEntry implements BaseColumns{
        /**
         * Used both by the CREATE statement and by every query, so they must stay in step.
         */
        public static final String TABLE_NAME = "team";
        public static final String COLUMN_NAME_TEAM_NAME = "teamName";

    }

    /**
     * Builds "CREATE TABLE team (_id INTEGER PRIMARY KEY,teamName TEXT )"; an INTEGER PRIMARY KEY
     * column takes an id from SQLite when an insert leaves it out.
     */
    public static final String SQL_CREATE_TEAMS =
            "CREATE TABLE " + TeamEntry.TABLE_NAME + " (" +
                    TeamEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    TeamEntry.COLUMN_NAME_TEAM_NAME + TEXT_TYPE +
                    " )";

    public static final String SQL_DELETE_TEAMS =
            "DROP TABLE IF EXISTS " + TeamEntry.TABLE_NAME;
    private static final String INTEGER_TYPE = " INTEGER";

    /**
     * Stores only the name, so SQLite picks _id and the returned row id (-1 on failure) is the
     * team's id; setIsSystemTeam(false) changes the caller's object but is not saved.
     */
    public synchronized long inserTeam(Team item) {
        Log.d(TAG, " inserting team .....");
        SQLiteDatabase db = DatabaseHelper.getInstance().mDatabase;

        ContentValues values = new ContentValues();
        item.setIsSystemTeam(false);
        values.put(TeamEntry.COLUMN_NAME_TEAM_NAME, item.getTeamName());
        long row = db.insert(TeamEntry.TABLE_NAME, null, values);

        Log.d(TAG, " team inserted ....." + row);

        return row;
    }

    public synchronized long updateTeam(Team item) {
        SQLiteDatabase db = DatabaseHelper.getInstance().mDatabase;

        ContentValues values = new ContentValues();
        values.put(TeamEntry.COLUMN_NAME_TEAM_NAME, item.getTeamName());

        // _id is compared with LIKE against the id as text, so id 7 becomes "7" and matches the
        // row with _id 7; returns the rows changed, 0 when none match.
        String where = TeamEntry._ID + " like ?";
        long updatedRows = db.update(
                TeamEntry.TABLE_NAME,
                values,
                where,
                new String[]{ item.getTeamId()+ ""});
        return updatedRows;
    }

    public synchronized long deleteTeam(Team team) {
        SQLiteDatabase db = DatabaseHelper.getInstance().mDatabase;

        // Deletes by exact _id and returns how many rows went, 0 when the id is not in the table.
        String selection = TeamEntry._ID + "=?";
        String[] selectionArgs = { team.getTeamId()+ "" };
        // Issue SQL statement.
        long deletedRows = db.delete(TeamEntry.TABLE_NAME,
                selection, selectionArgs);
        return deletedRows;
    }

    public synchronized List<Team> getTeams() {
        Log.d(TAG, " getting teams .....");
        List<Team> result = new ArrayList<Team>();
        SQLiteDatabase db = DatabaseHelper.getInstance().mDatabase;
        // Builds "select * from team order by teamName ASC", so teams come back sorted by name.
        StringBuffer sb = new StringBuffer();
        sb.append("select * from ");
        sb.append(TeamEntry.TABLE_NAME);
        sb.append(" order by ");
        sb.append(TeamEntry.COLUMN_NAME_TEAM_NAME);
        sb.append(" ASC");
        Cursor cursor = db.rawQuery(sb.toString(), null);

        Team item = null;
        while (cursor.moveToNext()) {
            item = new Team();
            String strTeamID = cursor.getString(cursor.getColumnIndexOrThrow(TeamEntry._ID));
            // _id is read as text and parsed back to int; Team fields other than id and name keep
            // their defaults.
            item.setTeamId(Integer.parseInt(strTeamID));
            item.setTeamName(cursor.getString(cursor.getColumnIndexOrThrow(TeamEntry.COLUMN_NAME_TEAM_NAME)));
            result.add(item);
        }

        cursor.close();
        Log.d(TAG, " get team ....." + result.size());
        return result;
    }
}
