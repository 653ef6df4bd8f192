/*
 * Opens the SQLite database "piebudget.db" at schema version 1. On first open each table is
 * created through its table class, and on upgrade each table class's createTableChecked is called.
 * Every writable connection turns on foreign key enforcement when it opens. copyTable rebuilds a
 * table under a new schema and keeps its rows, using the two private column helpers.
 */
package com.ixtazo.piebudget.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixtazo.piebudget.database.AccountsTable;
import com.ixtazo.piebudget.database.EnvelopesTable;
import com.ixtazo.piebudget.database.EventsTable;
import com.ixtazo.piebudget.database.InvitesTable;
import com.ixtazo.piebudget.database.NotificationsTable;
import com.ixtazo.piebudget.database.TransactionAssociationsTable;
import com.ixtazo.piebudget.database.TransactionsTable;
import com.ixtazo.piebudget.database.UsersTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String logTag = DatabaseHelper.class.getSimpleName();

    public DatabaseHelper(Context context) {
        // Raising the version number passed here is what makes SQLiteOpenHelper call onUpgrade on
        // existing installs.
        super(context, "piebudget.db", null, 1);
    }

    /**
     * Puts the delimiter between names and none at the ends, e.g. [a, b, c] with "," gives
     * "a,b,c". An empty list gives "".
     */
    private static String joinColumns(List<String> columns, String delimiter) {
        StringBuilder sb = new StringBuilder();

        int count = columns.size();

        for (int i = 0; i < count; i++) {
            if (i != 0) {
                sb.append(delimiter);
            }

            sb.append(columns.get(i));
        }

        return sb.toString();
    }

    /**
     * Takes the names from the cursor metadata of a one-row query, which works even for an empty
     * table. If the query throws, the failure is logged and null is returned.
     */
    private static List<String> getColumnNames(SQLiteDatabase database, String tableName) {
        Cursor cursor = null;

        try {
            List<String> columns = null;

            try {
                cursor = database.rawQuery("select * from " + tableName + " limit 1", null);

                if (cursor != null) {
                    columns = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
                }
            } catch (Exception e) {
                Log.v(tableName, e.getMessage(), e);
                e.printStackTrace();
            }

            return columns;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Recreates the table from createSql and copies over the columns shared by the old and new schema
    public static void copyTable(SQLiteDatabase database, String tableName, String createSql) {
        database.beginTransaction();

        database.execSQL(createSql);

        // These names come from the table as it stands before the rename.
        List<String> columns = getColumnNames(database, tableName);

        database.execSQL("ALTER table " + tableName + " RENAME TO temp_" + tableName);

        database.execSQL(createSql);

        // retainAll keeps, in the old order, only the old names that the new schema also has.
        // Columns that exist only in the new schema keep whatever values createSql gives them.
        columns.retainAll(getColumnNames(database, tableName));

        String cols = joinColumns(columns, ",");

        // The same list names both the target and source columns, so values move by name, e.g. old
        // (id, name, note) into new (id, name, amount) copies id and name.
        database.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", tableName, cols, cols, tableName));
        database.execSQL("DROP table temp_" + tableName);

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AccountsTable.createTable(db);
        EventsTable.createTable(db);
        EnvelopesTable.createTable(db);
        InvitesTable.createTable(db);
        NotificationsTable.createTable(db);
        TransactionsTable.createTable(db);
        TransactionAssociationsTable.createTable(db);
        UsersTable.createTable(db);

        Log.i(logTag, "Database created.");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // SQLite keeps foreign key checks off on each new connection, so this runs on every
            // open rather than once in onCreate. Read-only handles skip it.
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not read, so every upgrade step takes this same path
        // through each table's createTableChecked.
        AccountsTable.createTableChecked(db);
        EventsTable.createTableChecked(db);
        EnvelopesTable.createTableChecked(db);
        InvitesTable.createTableChecked(db);
        NotificationsTable.createTableChecked(db);
        TransactionsTable.createTableChecked(db);
        TransactionAssociationsTable.createTableChecked(db);
        UsersTable.createTableChecked(db);

        Log.i(logTag, "Database upgraded.");
    }
}
