/*
 * Test helpers that go through the app's own ContentResolver. insert builds ContentValues from
 * alternating column and value arguments, setUpUser combines a users row with the preferences that
 * mark setup as done, and count queries every row of a URI.
 */
package com.ixtazo.piebudget;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;

import org.robolectric.RuntimeEnvironment;

/** Rows written and read through the app's own content provider. */
public final class Rows {

    /** Inserts column/value pairs; values are strings, integers or doubles. */
    public static void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments are read two at a time; an odd count makes pairs[i + 1] run past the end and
        // throw.
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            // Any value that is neither Integer nor Double is cast to String, so a Long or Boolean
            // throws ClassCastException, while null is stored as a null column.
            if (value instanceof Integer) values.put((String) pairs[i], (Integer) value);
            else if (value instanceof Double) values.put((String) pairs[i], (Double) value);
            else values.put((String) pairs[i], (String) value);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    /** A user of this device who has finished the setup wizard, with their users row. */
    public static void setUpUser(String userId, String email) {
        insert(PieBudgetContentProvider.usersUri, "id", userId, "email", email);
        // All three preferences are set, so the stored user counts as past first run and set up,
        // not merely present in the table.
        AppPreferences.setUserId(RuntimeEnvironment.getApplication(), userId);
        AppPreferences.setFirstRun(RuntimeEnvironment.getApplication(), false);
        AppPreferences.setSetUp(RuntimeEnvironment.getApplication(), true);
    }

    public static int count(Uri uri) {
        // Null arguments ask for every column and every row; the count assumes the provider
        // returns a cursor rather than null.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
