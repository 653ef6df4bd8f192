/*
 * Binds the name column of the envelope spinner in FilterSearchResultsDialog, returning false for
 * any other column so the adapter binds it itself.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.ixtazo.piebudget.R;

class EnvelopeNameViewBinder implements SimpleCursorAdapter.ViewBinder {
    final FilterSearchResultsDialog owner;

    EnvelopeNameViewBinder(FilterSearchResultsDialog parent){
        owner = parent;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if(columnIndex == cursor.getColumnIndex("name")){
            String value = cursor.getString(columnIndex);
            String parentType = cursor.getString(cursor.getColumnIndex("parent_type"));
            assert(parentType != null);

            // Only rows whose parent_type is exactly "house" get the house label prefixed. The
            // added "all envelopes" row uses "user", so it is shown as is.
            if(parentType.equals("house")) {
                String title = owner.getString(R.string.text_house);
                value = title + " - " + value;
            }

            ((TextView)view).setText(value);
            return true;
        }

        return false;
    }
}
