/*
 * Formats the balance column of each account row with the owning fragment's number format and
 * hides the row's picture view; for every other column it returns false so the cursor adapter
 * binds that column itself.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.ixtazo.piebudget.R;

class AccountBalanceViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Supplies amountFormat, which the fragment builds in onCreate before it installs this binder.
     */
    final AccountsListFragment owner;

    AccountBalanceViewBinder(AccountsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean binded;
        if (columnIndex == cursor.getColumnIndex("balance")) {
            double amount = cursor.getDouble(columnIndex);
            ((TextView) view).setText(this.owner.amountFormat
                    .format(amount));
            // The picture is looked up in the balance view's parent, so both views must share that
            // direct parent in the row layout.
            View parentLayout = (View) view.getParent();
            assert parentLayout != null;
            parentLayout.findViewById(R.id.listview_row_account_image_picture).setVisibility(View.GONE);
            binded = true;
        } else {
            binded = false;
        }
        return binded;
    }
}
