package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.view.widget.CircleTransformation;

/**
 * Binds the balance as a formatted number and the owner picture on house rows. Returning false
 * leaves currency and name to SimpleCursorAdapter's default text binding.
 */
class AccountRowViewBinder implements SimpleCursorAdapter.ViewBinder {

    final AccountListFragment accountsFragment;

    /** Creates a new instance of {@link AccountRowViewBinder}
     *
     * @param fragment Parent {@link AccountListFragment}
     */
    AccountRowViewBinder(AccountListFragment fragment) {
        this.accountsFragment = fragment;
    }

    /** Binds data for provided views
     *
     * @param view View to bind data to
     * @param cursor Cursor to fetch data from
     * @param columnIndex Index of column
     *
     * @return True if binding succeeded, false otherwise
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean isBound = false;

        // getColumnIndex gives -1 for a missing column, so personal rows never reach the image
        // branch.
        if (columnIndex == cursor.getColumnIndex("balance")) {
            double accountBalanceNumber = cursor.getDouble(columnIndex);
            TextView balanceTextView = (TextView) view;
            balanceTextView.setText(accountsFragment.numberFormat.format(accountBalanceNumber));
            // Picture visibility is set on every balance bind, because rows are recycled between
            // list types and the image branch runs only for house rows.
            View parent = (View) view.getParent();
            assert parent != null;
            if (accountsFragment.fragmentType == 1) {
                parent.findViewById(R.id.listview_row_account_image_picture).setVisibility(View.VISIBLE);
            } else {
                parent.findViewById(R.id.listview_row_account_image_picture).setVisibility(View.GONE);
            }
            isBound = true;
        } else if (columnIndex == cursor.getColumnIndex("image_url_small")) {
            String urlString = cursor.getString(columnIndex);
            Glide.with(accountsFragment)
                    .load(urlString)
                    .transform(new CircleTransformation(accountsFragment.getActivity()))
                    .placeholder(R.drawable.ic_person_small)
                    .crossFade()
                    .into((ImageView) view);
            isBound = true;
        }

        return isBound;
    }

}
