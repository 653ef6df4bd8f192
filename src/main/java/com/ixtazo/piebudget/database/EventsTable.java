/*
 * Builds the Events table statement twice: createTable runs it directly, and createTableChecked
 * passes it with the table name to DatabaseHelper.copyTable.
 */
package com.ixtazo.piebudget.database;

import android.database.sqlite.SQLiteDatabase;

import com.ixtazo.piebudget.helper.DatabaseHelper;

public class EventsTable {


    public static void createTable(SQLiteDatabase db) {
        // When foreign keys are enforced, ON DELETE CASCADE removes a user's events along with the
        // user, and ON UPDATE CASCADE follows a changed user id. Rows have no key of their own
        // besides _id.
        String createStatement = "CREATE TABLE IF NOT EXISTS Events (" +
                "action INTEGER, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type INTEGER, " +
                "type_id TEXT, " +
                "user_id TEXT, " +
                "FOREIGN KEY (user_id) REFERENCES Users (id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ");";
        db.execSQL(createStatement);

    }

    public static void createTableChecked(SQLiteDatabase db) {
        String createStatement = "CREATE TABLE IF NOT EXISTS Events (" +
                "action INTEGER, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type INTEGER, " +
                "type_id TEXT, " +
                "user_id TEXT, " +
                "FOREIGN KEY (user_id) REFERENCES Users (id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ");";
        DatabaseHelper.copyTable(db, "Events", createStatement);

    }
}
