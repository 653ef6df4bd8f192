/*
 * Formats the balance and budget columns of each envelope row with the owning fragment's number
 * format, and fills the row's progress bar. For any other column it returns false, so
 * SimpleCursorAdapter binds that column as plain text.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtazo.piebudget.R;

class EnvelopesViewBinder implements SimpleCursorAdapter.ViewBinder {

    final SetupEnvelopesFragment fragment;

    EnvelopesViewBinder(SetupEnvelopesFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        // Besides setting the text, this fills the progress bar: its max is the budget and its
        // progress the balance, both read with getInt. With a budget of 200 and a balance of 50
        // the bar is a quarter full.
        if (columnIndex == cursor.getColumnIndex("balance")) {
            double amount = cursor.getDouble(columnIndex);
            ((TextView) view).setText(fragment.format.format(amount));
            // The progress bar must sit under the balance TextView's direct parent, or this lookup
            // will not find it.
            View itemLayout = (View) view.getParent();
            assert itemLayout != null;
            ProgressBar progressBar = (ProgressBar) itemLayout.findViewById(R.id.listview_row_envelope_progressbar);
            progressBar.setMax(cursor.getInt(cursor.getColumnIndex("budget")));
            progressBar.setProgress(cursor.getInt(cursor.getColumnIndex("balance")));
            return true;
        }
        if (columnIndex == cursor.getColumnIndex("budget")) {
            double amount = cursor.getDouble(columnIndex);
            ((TextView) view).setText(fragment.format.format(amount));
            return true;
        }
        return false;
    }
}
