/*
 * Creates the Invites table directly or through DatabaseHelper.copyTable, from the same statement
 * text.
 */
package com.ixtazo.piebudget.database;

import android.database.sqlite.SQLiteDatabase;

import com.ixtazo.piebudget.helper.DatabaseHelper;

public class InvitesTable {

    public static void createTable(SQLiteDatabase db) {
        // Here id is not UNIQUE, so duplicate invite ids are accepted. user_id cascades on update
        // only, so with enforcement on, a user who has invites cannot be deleted.
        String createStatement = "CREATE TABLE IF NOT EXISTS Invites (" +
                "id TEXT, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type TEXT, " +
                "user_id TEXT, " +
                "FOREIGN KEY (user_id) REFERENCES Users (id) ON UPDATE CASCADE" +
                ");";

        db.execSQL(createStatement);

    }

    public static void createTableChecked(SQLiteDatabase db) {
        String createStatement = "CREATE TABLE IF NOT EXISTS Invites (" +
                "id TEXT, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type TEXT, " +
                "user_id TEXT, " +
                "FOREIGN KEY (user_id) REFERENCES Users (id) ON UPDATE CASCADE" +
                ");";
        DatabaseHelper.copyTable(db, "Invites", createStatement);

    }
}
