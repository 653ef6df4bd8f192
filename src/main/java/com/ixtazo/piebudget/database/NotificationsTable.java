/*
 * Creates the Notifications table, a list of transaction ids, directly or through
 * DatabaseHelper.copyTable.
 */
package com.ixtazo.piebudget.database;

import android.database.sqlite.SQLiteDatabase;

import com.ixtazo.piebudget.helper.DatabaseHelper;

public class NotificationsTable {

    public static void createTable(SQLiteDatabase db) {
        // Both cascades tie each row to Transactions(id): once foreign keys are enforced, deleting
        // or changing the transaction id deletes or updates the row. Transactions(id) is UNIQUE,
        // which SQLite requires of a referenced key.
        String createStatement = "CREATE TABLE IF NOT EXISTS Notifications (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "transaction_id TEXT, " +
                               "FOREIGN KEY (transaction_id) REFERENCES Transactions (id) ON UPDATE CASCADE ON DELETE CASCADE" +
                ");";
        db.execSQL(createStatement);

    }

    public static void createTableChecked(SQLiteDatabase db) {
        String createStatement = "CREATE TABLE IF NOT EXISTS Notifications (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "transaction_id TEXT, " +
                "FOREIGN KEY (transaction_id) REFERENCES Transactions (id) ON UPDATE CASCADE ON DELETE CASCADE" +
                ");";
        DatabaseHelper.copyTable(db, "Notifications", createStatement);
    }

}
