/*
 * Creates the Transactions table from one statement text used by both methods, once executed
 * directly and once handed to DatabaseHelper.copyTable.
 */
package com.ixtazo.piebudget.database;

import android.database.sqlite.SQLiteDatabase;

import com.ixtazo.piebudget.helper.DatabaseHelper;

public class TransactionsTable {

    public static void createTable(SQLiteDatabase db) {

        // created_at and scheduled_date are TEXT, so any ordering or comparison on them is done on
        // the strings; text in the "yyyy-MM-dd HH:mm:ss" pattern sorts in time order. id is
        // UNIQUE, as SQLite requires for the references from Notifications and
        // Transaction_associations. user_id cascades on update only, so under enforcement a user
        // who has transactions cannot be deleted.
        String createStatement = "CREATE TABLE IF NOT EXISTS Transactions (" +
                "amount REAL, " +
                "color TEXT, " +
                "created_at TEXT, " +
                "currency TEXT, " +
                "id TEXT UNIQUE, " +
                "is_primary INTEGER, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "recurring_period INTEGER, " +
                "recurring_type INTEGER," +
                "scheduled_date TEXT, " +
                "type TEXT, " +
                "user_id TEXT, " +
                " FOREIGN KEY (user_id) REFERENCES Users (id) ON UPDATE CASCADE" +
                ");";


        db.execSQL(createStatement);

    }

    public static void createTableChecked(SQLiteDatabase db) {
        String createStatement = "CREATE TABLE IF NOT EXISTS Transactions (" +
                "amount REAL, " +
                "color TEXT, " +
                "created_at TEXT, " +
                "currency TEXT, " +
                "id TEXT UNIQUE, " +
                "is_primary INTEGER, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "recurring_period INTEGER, " +
                "recurring_type INTEGER," +
                "scheduled_date TEXT, " +
                "type TEXT, " +
                "user_id TEXT, " +
                " FOREIGN KEY (user_id) REFERENCES Users (id) ON UPDATE CASCADE" +
                ");";

        DatabaseHelper.copyTable(db, "Transactions", createStatement);

    }
}
