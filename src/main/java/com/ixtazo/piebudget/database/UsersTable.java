/*
 * Creates the Users table, directly or through DatabaseHelper.copyTable with the same statement.
 * The user_id columns of other tables point at its id.
 */
package com.ixtazo.piebudget.database;

import android.database.sqlite.SQLiteDatabase;

import com.ixtazo.piebudget.helper.DatabaseHelper;

public class UsersTable {

    public static void createTable(SQLiteDatabase db) {

        // No foreign keys are declared here. The UNIQUE id is the parent key for Accounts, Events,
        // Invites and Transactions, so it must stay unique for those references to work, though
        // SQLite allows several rows whose id is NULL. subscription_end_date is TEXT, so its
        // format depends on the code that writes it.
        db.execSQL("CREATE TABLE IF NOT EXISTS Users (" +
                "currency TEXT, " +
                "email TEXT, " +
                "first_name TEXT, " +
                "house_id TEXT, " +
                "id TEXT UNIQUE, " +
                "image_url TEXT, " +
                "image_url_small TEXT, " +
                "invites_count INTEGER, " +
                "is_set_up INTEGER, " +
                "last_name TEXT, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "promo_code TEXT, " +
                "subscription_end_date TEXT, " +
                "subscription_name TEXT" +
                ");");

    }

    public static void createTableChecked(SQLiteDatabase db) {

        DatabaseHelper.copyTable(db, "Users", "CREATE TABLE IF NOT EXISTS Users (" +
                "currency TEXT, " +
                "email TEXT, " +
                "first_name TEXT, " +
                "house_id TEXT, " +
                "id TEXT UNIQUE, " +
                "image_url TEXT, " +
                "image_url_small TEXT, " +
                "invites_count INTEGER, " +
                "is_set_up INTEGER, " +
                "last_name TEXT, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "promo_code TEXT, " +
                "subscription_end_date TEXT, " +
                "subscription_name TEXT" +
                ");");
    }
}
