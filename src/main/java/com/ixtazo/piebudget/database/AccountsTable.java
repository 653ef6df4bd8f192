/*
 * Creates the Accounts table, either directly or through DatabaseHelper.copyTable, from two
 * identical column lists that must be edited together.
 */
package com.ixtazo.piebudget.database;

import android.database.sqlite.SQLiteDatabase;

import com.ixtazo.piebudget.helper.DatabaseHelper;

public class AccountsTable {

    public static void createTable(SQLiteDatabase db) {

        // IF NOT EXISTS makes the call a no-op on an existing table, so new columns never reach
        // that table this way. user_id references Users(id) with no ON DELETE action, so when
        // foreign keys are enforced, a user who still has accounts cannot be deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS Accounts (" +
                "balance REAL, " +
                "color TEXT, " +
                "currency TEXT, " +
                "id TEXT UNIQUE, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "privacy INTEGER, " +
                "user_id TEXT, " +
                "FOREIGN KEY (user_id) REFERENCES Users (id) ON UPDATE CASCADE" +
                ");");

    }

    public static void createTableChecked(SQLiteDatabase db) {

        DatabaseHelper.copyTable(db, "Accounts", "CREATE TABLE IF NOT EXISTS Accounts (" +
                "balance REAL, " +
                "color TEXT, " +
                "currency TEXT, " +
                "id TEXT UNIQUE, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "privacy INTEGER, " +
                "user_id TEXT, " +
                "FOREIGN KEY (user_id) REFERENCES Users (id) ON UPDATE CASCADE" +
                ");");
    }
}
