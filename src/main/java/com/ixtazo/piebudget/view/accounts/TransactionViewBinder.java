/*
 * Binds transaction rows for a SimpleCursorAdapter, formatting amounts, currencies, balances, type
 * icons and avatar images according to the owning list fragment's type and house type. The adapter
 * calls setViewValue once for each mapped column and view. Returning true means the view was
 * filled here, while false makes the adapter fall back to its default binding. The amount column
 * also toggles the balance hint and picture views on the same row, so those sibling views are set
 * whenever a row's amount is bound. Formatting reads the fragment's amountFormat and currency
 * fields on every call.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.view.widget.CircleTransformation;

/**
 * View binder to set a {@link android.support.v4.widget.SimpleCursorAdapter}
 * when displaying a transaction.
 *
 * @see TransactionsListFragment
 */
class TransactionViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Owning fragment; its fragmentType, houseType, amountFormat and currency are read on every
     * bind, so changes to them affect only rows bound afterward.
     */
    final TransactionsListFragment fragment;

    /**
     * Constructor. Stores a reference to the caller fragment.
     *
     * @param fragment the caller fragment
     */
    TransactionViewBinder(final TransactionsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {

        boolean valueHandled;

        // Each branch compares against getColumnIndex of a named column. A column missing from the
        // cursor yields -1, which never equals a real index, so that branch is skipped.
        if (columnIndex == cursor.getColumnIndex("amount")) {

            // Balance hint
            final View parent = (View) view.getParent(); // listview_row_transaction

            // The amount view is expected to sit directly inside the row layout, whose hint and
            // picture children are looked up from this parent.
            assert parent != null;

            // Balance hint is only shown for fragment types 1 and 2
            if (fragment.fragmentType == 1 || fragment.fragmentType == 2)
                parent.findViewById(R.id.listview_row_transaction_textview_hint_balance)
                        .setVisibility(View.VISIBLE);
            else
                parent.findViewById(R.id.listview_row_transaction_textview_hint_balance)
                        .setVisibility(View.GONE);

            // Picture is only shown for some fragment and house types
            if ((fragment.fragmentType == 1 && fragment.houseType == 1) ||
                    (fragment.fragmentType == 2 && fragment.houseType == 1) ||
                    (fragment.fragmentType == 5 && fragment.houseType == 1) ||
                    (fragment.fragmentType == 7 && PieBudgetApplication.hasSession(fragment.getActivity())))
                parent.findViewById(R.id.listview_row_transaction_imageview_picture)
                        .setVisibility(View.VISIBLE);
            else
                parent.findViewById(R.id.listview_row_transaction_imageview_picture)
                        .setVisibility(View.GONE);

            // Amount format
            double amount = cursor.getDouble(columnIndex);

            // Formatted once and reused by every sign branch below. For example, a payment of 12.5
            // in fragment type 1 becomes "-" followed by the formatted 12.5.
            String amountString = fragment.amountFormat.format(amount);

            // Prefix the amount with a sign for fragment types 1 and 2
            if (fragment.fragmentType == 1 || fragment.fragmentType == 2) {

                // Decorate amount based on transaction type and position
                String transType = cursor.getString(
                        cursor.getColumnIndex("type"));
                assert transType != null;
                // Only income, payment and transfer set text here. Any other type string leaves
                // the view's text as it was, while the value is still reported as handled.
                switch (transType) {
                    case "income":
                        ((TextView) view).setText("+" + amountString);
                        break;

                    case "payment":
                        ((TextView) view).setText("-" + amountString);
                        break;

                    case "transfer":
                        // A transfer counts as outgoing only when is_transfer_from equals 1. With
                        // 0 or any other value it shows a plus sign.
                        boolean isFrom = cursor.getInt(
                                cursor.getColumnIndex("is_transfer_from"))
                                == 1;
                        if (isFrom)
                            ((TextView) view).setText("-" + amountString);
                        else
                            ((TextView) view).setText("+" + amountString);
                        break;
                }

            }
            // Otherwise only display the value
            else
                ((TextView) view).setText(String.valueOf(amountString));

            valueHandled = true;

        } else if (columnIndex == cursor.getColumnIndex("currency")) {
            // Currency is only shown for fragment types 1 and 2
            if (fragment.fragmentType == 1 || fragment.fragmentType == 2) {
                ((TextView) view).setText(fragment.currency);
                // Here the fragment's own currency replaces the column value. In other fragment
                // types false is returned, so the adapter binds the raw currency column itself.
                valueHandled = true;
            } else
                valueHandled = false;

        } else if (columnIndex == cursor.getColumnIndex("remaining_balance")) {
            // Remaining balance format
            double remainingBalance = cursor.getDouble(columnIndex);

            // Unlike the amount, the remaining balance never gets a sign prefix and is formatted
            // the same way for every fragment type.
            String remainingBalanceString = fragment.amountFormat.format(remainingBalance);

            ((TextView) view).setText(remainingBalanceString);
            valueHandled = true;

        } else if (columnIndex == cursor.getColumnIndex("type")) {

            // Decorate transaction type icon based
            // on transaction type
            String type = cursor.getString(columnIndex);

            assert type != null;

            // Maps the type string to an icon. An unknown type sets a null drawable, so a reused
            // row view does not keep an earlier icon.
            switch (type) {
                case "income":
                    ((ImageView) view).setImageDrawable(
                            ContextCompat.getDrawable(fragment.getActivity(),
                                    R.drawable.ic_trending_neutral_grey600_24dp));
                    break;

                case "payment":
                    ((ImageView) view).setImageDrawable(
                            ContextCompat.getDrawable(fragment.getActivity(),
                                    R.drawable.ic_style_grey600_24dp));
                    break;

                case "transfer":
                    ((ImageView) view).setImageDrawable(
                            ContextCompat.getDrawable(fragment.getActivity(),
                                    R.drawable.ic_swap_horiz_grey600_24dp));
                    break;

                default:
                    ((ImageView) view).setImageDrawable(null);
                    break;
            }
            valueHandled = true;

        } else if (columnIndex == cursor.getColumnIndex("image_url_small")) {

            String url = cursor.getString(columnIndex);

            // Loads the small avatar asynchronously, cropped to a circle, with the person
            // placeholder shown until the image arrives. Binding the request to the fragment makes
            // Glide follow that fragment's lifecycle.
            Glide.with(fragment)
                    .load(url)
                    .transform(new BitmapTransformation[]{
                            new CircleTransformation(fragment.getActivity())
                    })
                    .placeholder(R.drawable.ic_person_small)
                    .crossFade()
                    .into((ImageView) view);

            valueHandled = true;

        } else
            valueHandled = false;

        return valueHandled;
    }
}
