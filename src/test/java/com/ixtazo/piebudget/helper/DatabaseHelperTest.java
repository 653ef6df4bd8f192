/*
 * Opens the real DatabaseHelper's writable database and checks two foreign-key rules on
 * Accounts.user_id: a change to a Users id cascades into the account, and an account naming a user
 * that doesn't exist is refused with a constraint exception.
 */
package com.ixtazo.piebudget.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void createsTablesAndKeepsForeignKeys() {
        // The helper builds the schema when the database is first opened, so the tables exist
        // before the first insert.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put("id", "u1");
        db.insertOrThrow("Users", null, user);
        ContentValues account = new ContentValues();
        account.put("id", "a1");
        account.put("name", "Cash");
        account.put("user_id", "u1");
        db.insertOrThrow("Accounts", null, account);

        // a changed user id cascades to the account
        db.execSQL("UPDATE Users SET id = 'u2' WHERE id = 'u1'");
        Cursor cursor = db.query("Accounts", new String[]{"name", "user_id"}, "id = ?", new String[]{"a1"}, null, null, null);
        cursor.moveToFirst();
        assertEquals("Cash", cursor.getString(0));
        assertEquals("u2", cursor.getString(1));
        cursor.close();

        // The ContentValues object is reused, with a fresh id so that the insert can only fail on
        // the unknown user, not on a duplicate key.
        account.put("id", "a2");
        account.put("user_id", "nobody");
        try {
            // insertOrThrow raises the constraint exception where a plain insert would return -1,
            // so the catch below is reached.
            db.insertOrThrow("Accounts", null, account);
            fail("an account of an unknown user was stored");
        } catch (SQLiteConstraintException expected) {
        }
    }
}
