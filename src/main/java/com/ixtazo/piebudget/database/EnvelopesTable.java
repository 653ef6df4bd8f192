/*
 * Defines the Envelopes table for a direct create or for DatabaseHelper.copyTable. Both methods
 * carry the same statement, so a column change goes in both.
 */
package com.ixtazo.piebudget.database;

import android.database.sqlite.SQLiteDatabase;

import com.ixtazo.piebudget.helper.DatabaseHelper;

public class EnvelopesTable {

    public static void createTable(SQLiteDatabase db) {

        // No foreign keys are declared, so parent_id and parent_type are plain text that the
        // schema never checks. id is UNIQUE, so Transaction_associations can reference it, though
        // SQLite still allows several rows whose id is NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS Envelopes (" +
                "balance REAL, " +
                "budget REAL, " +
                "color TEXT, " +
                "currency TEXT, " +
                "id TEXT UNIQUE, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "parent_id TEXT, " +
                "parent_type TEXT, " +
                "is_reset INTEGER, " +
                "is_savings INTEGER);");

    }

    public static void createTableChecked(SQLiteDatabase db) {

        DatabaseHelper.copyTable(db, "Envelopes", "CREATE TABLE IF NOT EXISTS Envelopes (" +
                "balance REAL, " +
                "budget REAL, " +
                "color TEXT, " +
                "currency TEXT, " +
                "id TEXT UNIQUE, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "parent_id TEXT, " +
                "parent_type TEXT, " +
                "is_reset INTEGER, " +
                "is_savings INTEGER);");
    }
}
