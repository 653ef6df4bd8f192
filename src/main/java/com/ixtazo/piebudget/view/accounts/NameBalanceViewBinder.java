/*
 * Binds the name and balance columns of a cursor row into TextViews for EditTransactionFragment's
 * lists. Names of house-owned rows get a prefix, and balances are formatted with the fragment's
 * amountFormat.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.ixtazo.piebudget.R;

class NameBalanceViewBinder implements SimpleCursorAdapter.ViewBinder {

    private final static boolean assertionsOff;

    static {
        assertionsOff = !EditTransactionFragment.class.desiredAssertionStatus();
    }

    final EditTransactionFragment fragment;

    NameBalanceViewBinder(EditTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean changed = true;
        // Column indexes are looked up by name on every call, so any cursor that has these columns
        // can be used.
        if (columnIndex == cursor.getColumnIndex("name")) {
            String name = cursor.getString(columnIndex);
            String parentType = cursor.getString(cursor.getColumnIndex("parent_type"));
            if (!assertionsOff && parentType == null) {
                throw new AssertionError();
            }
            // A parent_type of "house" puts the text_house string and a dash before the name; any
            // other value shows the name alone.
            if (parentType.equals("house")) {
                String prefix = fragment.getString(R.string.text_house);
                ((TextView) view).setText(prefix + " - " + name);
            } else {
                ((TextView) view).setText(name);
            }
        } else if (columnIndex == cursor.getColumnIndex("balance")) {
            double balance = cursor.getDouble(columnIndex);
            ((TextView) view).setText(fragment.amountFormat.format(balance));
        } else {
            // Returning false for other columns lets SimpleCursorAdapter bind them in its default
            // way.
            changed = false;
        }
        return changed;
    }
}
