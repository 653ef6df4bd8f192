/*
 * Creates Transaction_associations, whose rows pair a transaction id with an account id, an
 * envelope id and an amount, either by direct execution or through DatabaseHelper.copyTable with
 * the same statement.
 */
package com.ixtazo.piebudget.database;

import android.database.sqlite.SQLiteDatabase;

import com.ixtazo.piebudget.helper.DatabaseHelper;

public class TransactionAssociationsTable {

    public static void createTable(SQLiteDatabase db) {

        // Each of the three references cascades on delete and on update, so when foreign keys are
        // enforced, removing an account, envelope or transaction removes its rows here. SQLite
        // checks the referenced tables only when rows change, not when a table is created, so this
        // statement can run before Accounts, Envelopes or Transactions exist.
        String createStatement = "CREATE TABLE IF NOT EXISTS Transaction_associations (" +
                "account_id TEXT, " +
                "amount REAL, " +
                "envelope_id TEXT, " +
                "id TEXT UNIQUE, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "transaction_id TEXT, " +
                "is_transfer_from INTEGER, " +
                "FOREIGN KEY (account_id) REFERENCES Accounts (id) ON DELETE CASCADE ON UPDATE CASCADE, " +
                "FOREIGN KEY (envelope_id) REFERENCES Envelopes (id) ON DELETE CASCADE ON UPDATE CASCADE, " +
                "FOREIGN KEY (transaction_id) REFERENCES Transactions (id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ");";

        db.execSQL(createStatement);

    }

    public static void createTableChecked(SQLiteDatabase db) {
        String createStatement = "CREATE TABLE IF NOT EXISTS Transaction_associations (" +
                "account_id TEXT, " +
                "amount REAL, " +
                "envelope_id TEXT, " +
                "id TEXT UNIQUE, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "transaction_id TEXT, " +
                "is_transfer_from INTEGER, " +
                "FOREIGN KEY (account_id) REFERENCES Accounts (id) ON DELETE CASCADE ON UPDATE CASCADE, " +
                "FOREIGN KEY (envelope_id) REFERENCES Envelopes (id) ON DELETE CASCADE ON UPDATE CASCADE, " +
                "FOREIGN KEY (transaction_id) REFERENCES Transactions (id) ON DELETE CASCADE ON UPDATE CASCADE" +
                ");";

        DatabaseHelper.copyTable(db, "Transaction_associations", createStatement);

    }
}
