/*
 * Formats the balance and budget columns of envelope rows with the owning EnvelopeListFragment's
 * amountFormat. While binding balance it also fills the row's progress bar; any other column falls
 * through to default binding.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtazo.piebudget.R;

class BalanceViewBinder implements SimpleCursorAdapter.ViewBinder {
    final EnvelopeListFragment owner;

    BalanceViewBinder(EnvelopeListFragment parent){
        owner = parent;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if(columnIndex == cursor.getColumnIndex("balance")){
            double value = cursor.getDouble(columnIndex);
            ((TextView)view).setText(owner.amountFormat.format(value));

            // The balance TextView's parent is taken as the row layout that holds the progress
            // bar. The bar's maximum is the budget and its progress the balance, both read as
            // whole numbers through getInt.
            View layout = (View)view.getParent();
            assert(layout != null);
            ProgressBar progressBar = (ProgressBar)layout.findViewById(R.id.listview_row_envelope_progressbar);
            progressBar.setMax(cursor.getInt(cursor.getColumnIndex("budget")));
            progressBar.setProgress(cursor.getInt(cursor.getColumnIndex("balance")));

            return true;
        }
        else if(columnIndex == cursor.getColumnIndex("budget")) {
            double value = cursor.getDouble(columnIndex);
            ((TextView)view).setText(owner.amountFormat.format(value));

            return true;
        }

        return false;
    }
}
