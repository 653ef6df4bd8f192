/*
 * Binds the name and balance columns into TextViews for EditTransactionFragment. A row counts as
 * house-owned when its user_id differs from the id returned by AppPreferences.getUserId, and
 * balances are formatted with the fragment's amountFormat.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AppPreferences;

class OwnerBalanceViewBinder implements SimpleCursorAdapter.ViewBinder {

    private final static boolean assertionsOff;

    static {
        assertionsOff = !EditTransactionFragment.class.desiredAssertionStatus();
    }

    final EditTransactionFragment fragment;

    OwnerBalanceViewBinder(EditTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean changed = true;
        if (columnIndex == cursor.getColumnIndex("name")) {
            String name = cursor.getString(columnIndex);
            String userId = cursor.getString(cursor.getColumnIndex("user_id"));
            // The guard runs only when assertions are enabled for EditTransactionFragment, as read
            // once in the static block.
            if (!assertionsOff && userId == null) {
                throw new AssertionError();
            }
            // Rows owned by anyone other than the user stored in AppPreferences get the text_house
            // string and a dash before the name.
            if (!userId.equals(AppPreferences.getUserId(fragment.getActivity()))) {
                String prefix = fragment.getString(R.string.text_house);
                ((TextView) view).setText(prefix + " - " + name);
            } else {
                ((TextView) view).setText(name);
            }
        } else if (columnIndex == cursor.getColumnIndex("balance")) {
            double balance = cursor.getDouble(columnIndex);
            ((TextView) view).setText(fragment.amountFormat.format(balance));
        } else {
            // Columns other than name and balance return false, which leaves SimpleCursorAdapter's
            // own binding in place.
            changed = false;
        }
        return changed;
    }
}
