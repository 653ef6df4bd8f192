/*
 * Binds two columns of each income row for SimpleCursorAdapter: the amount is formatted with the
 * owning fragment's number format, and the type becomes an icon. For any other column it returns
 * false, which leaves the adapter to bind it as plain text.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtazo.piebudget.R;

class IncomesViewBinder implements SimpleCursorAdapter.ViewBinder {

    final SetupIncomesFragment fragment;

    IncomesViewBinder(SetupIncomesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        // While binding the amount, this also hides the row's picture and balance-hint views,
        // which belong to the shared transaction row layout. Doing it on every bind keeps them
        // hidden on recycled rows too.
        if (columnIndex == cursor.getColumnIndex("amount")) {
            double amount = cursor.getDouble(columnIndex);
            ((TextView) view).setText(fragment.format.format(amount));
            View itemLayout = (View) view.getParent();
            assert itemLayout != null;
            itemLayout.findViewById(R.id.listview_row_transaction_imageview_picture).setVisibility(View.GONE);
            itemLayout.findViewById(R.id.listview_row_transaction_textview_hint_balance).setVisibility(View.GONE);
            return true;
        }
        if (columnIndex == cursor.getColumnIndex("type")) {
            String type = cursor.getString(columnIndex);
            assert type != null;
            switch (type) {
                case "income":
                    ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_trending_neutral_grey600_24dp));
                    break;
                // Clearing the drawable matters because row views are reused; without it, a
                // non-income row could keep an earlier row's icon.
                default:
                    ((ImageView) view).setImageDrawable(null);
                    break;
            }
            return true;
        }
        return false;
    }
}
