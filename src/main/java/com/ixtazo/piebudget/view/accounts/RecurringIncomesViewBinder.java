/*
 * Binds each recurring income row for SimpleCursorAdapter: the amount column is formatted with the
 * owning fragment's number format, and the type column becomes an icon. Both of these return true.
 * Any other column returns false, which hands it back to the adapter's default text binding.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtazo.piebudget.R;

class RecurringIncomesViewBinder implements SimpleCursorAdapter.ViewBinder {

    final SetupRecurringIncomesFragment fragment;

    RecurringIncomesViewBinder(SetupRecurringIncomesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        // Also hides the row's picture and balance-hint views on every bind, so a reused row view
        // never shows them.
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
                // Any type other than "income" clears the image, so a reused row cannot keep an
                // earlier row's icon.
                default:
                    ((ImageView) view).setImageDrawable(null);
                    break;
            }
            return true;
        }
        return false;
    }
}
