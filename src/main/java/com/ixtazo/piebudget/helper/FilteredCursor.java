package com.ixtazo.piebudget.helper;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Arrays;
import java.util.List;

// Hides rows whose value in the given column is one of the filter values
public class FilteredCursor extends CursorWrapper {
    /**
     * positions maps each visible index to a row of the wrapped cursor; position is the current
     * visible index, -1 before the first row as in any new cursor.
     */
    private int[] positions;
    private int position = -1;

    public FilteredCursor(Cursor cursor, List<String> filter, String columnName) {
        super(cursor);

        filter(filter, columnName);
    }

    public void filter(List<String> filter, String columnName) {
        boolean found;
        String value;

        if (!filter.isEmpty()) {
            int count = super.getCount();
            // Sized for every row, then cut to the rows kept, however many match each value.
            positions = new int[count];
            position = 0;

            for (int i = 0; i < count; i++) {
                super.moveToPosition(i);
                // Every row needs a non-null value in columnName, because equals is called on it.
                value = getString(getColumnIndex(columnName));

                found = false;
                for (int j = 0; j < filter.size(); j++) {
                    if (value.equals(filter.get(j))) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    positions[position++] = i;
                }
            }

            positions = Arrays.copyOf(positions, position);
            position = -1;
            super.moveToFirst();
        } else {
            int size = super.getCount();
            positions = new int[size];

            for (int i = 0; i < size; i++) {
                positions[i] = i;
            }
        }
    }

    @Override
    public int getCount() {
        return positions.length;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public final boolean isAfterLast() {
        // An empty cursor counts as both before the first row and after the last.
        return (getCount() == 0 || position == getCount());
    }

    @Override
    public final boolean isBeforeFirst() {
        return (getCount() == 0 || position == -1);
    }

    @Override
    public final boolean isFirst() {
        return (position == 0 && getCount() != 0);
    }

    @Override
    public final boolean isLast() {
        final int cnt = getCount();
        return (position == (cnt - 1) && cnt != 0);
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(position + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    @Override
    public boolean moveToPosition(int position) {
        int count = getCount();

        // Out-of-range moves leave position after the last or before the first row and return
        // false.
        if (position >= count) {
            this.position = count;
            return false;
        }

        if (position < 0) {
            this.position = -1;
            return false;
        }

        boolean result = false;

        // Moves the wrapped cursor to the mapped row; if that fails, position resets to 0.
        result = super.moveToPosition(positions[position]);

        if (result) {
            this.position = position;
        } else {
            this.position = 0;
        }

        return result;
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(position - 1);
    }
}
