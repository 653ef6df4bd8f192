/*
 * Wraps a MatrixCursor in FilteredCursor and checks that rows whose "id" value is in the given
 * list are hidden. The count, forward iteration, resetting to -1 and the end of the rows must all
 * behave as if the hidden rows never existed.
 */
package com.ixtazo.piebudget.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilteredCursorTest {

    /**
     * Reads from the cursor's current position forward, so the caller decides where the walk
     * starts; after moveToPosition(-1) it yields every visible row.
     */
    private static List<String> ids(FilteredCursor cursor) {
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        return ids;
    }

    @Test
    public void hidesTheFilteredRowsAndMovesLikeAnyCursor() {
        MatrixCursor rows = new MatrixCursor(new String[]{"id"});
        for (String id : new String[]{"a", "b", "c"}) {
            rows.addRow(new Object[]{id});
        }
        // "x" matches no row
        FilteredCursor cursor = new FilteredCursor(rows, Arrays.asList("a", "x"), "id");
        // Three rows with one of them hidden leaves 2.
        assertEquals(2, cursor.getCount());
        assertEquals(Arrays.asList("b", "c"), ids(cursor));

        // moving before the first row starts the loop over
        assertFalse(cursor.moveToPosition(-1));
        assertEquals(Arrays.asList("b", "c"), ids(cursor));

        // From b, the first visible row, one step reaches c and a second passes the end, so
        // isAfterLast turns true after exactly 2 steps; the cap of 10 only stops the loop if that
        // never happens.
        cursor.moveToFirst();
        int steps = 0;
        while (!cursor.isAfterLast() && steps < 10) {
            cursor.moveToNext();
            steps++;
        }
        assertEquals(2, steps);
    }
}
