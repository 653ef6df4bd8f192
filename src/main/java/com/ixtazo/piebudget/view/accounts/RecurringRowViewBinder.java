/*
 * Customises how a recurring payment row is filled from its cursor: the amount column is formatted
 * with the fragment's shared number format, and the type column picks an icon. Every other column
 * returns false, which lets SimpleCursorAdapter bind it in its default way, so only these two
 * columns are handled here.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtazo.piebudget.R;

class RecurringRowViewBinder implements SimpleCursorAdapter.ViewBinder {
    final SetupRecurringPaymentsFragment fragment;

    RecurringRowViewBinder(SetupRecurringPaymentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean handled = false;

        if (columnIndex == cursor.getColumnIndex("amount")) {
            double amount =  cursor.getDouble(columnIndex);

            TextView amountView = (TextView) view;
            amountView.setText(fragment.amountFormat.format(amount));

            // The amount view's parent is the row, so the picture and balance hint views, which
            // this list does not fill, are hidden from there.
            View parent = (View) view.getParent();
            assert parent != null;

            View pictureView = parent.findViewById(R.id.listview_row_transaction_imageview_picture);
            pictureView.setVisibility(View.GONE);

            View hintTextView = parent.findViewById(R.id.listview_row_transaction_textview_hint_balance);
            hintTextView.setVisibility(View.GONE);

            handled = true;

        } else if (columnIndex == cursor.getColumnIndex("type")) {
            String type = cursor.getString(columnIndex);
            assert type != null;

            // Only "payment" gets an icon; any other type clears the drawable, so a recycled row
            // never keeps an icon from an earlier payment.
            switch (type) {
                case "payment":
                    ImageView iconView = (ImageView) view;
                    iconView.setImageDrawable(ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_style_grey600_24dp));
                    break;
                default:
                    iconView = (ImageView) view;
                    iconView.setImageDrawable(null);
                    break;
            }

            handled = true;
        }

        return handled;
    }
}
