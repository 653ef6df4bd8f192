/*
 * Binds the account spinner rows of FilterSearchResultsDialog. It writes the name column itself
 * and returns false for every other column, so SimpleCursorAdapter binds those the default way.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AppPreferences;

class AccountNameViewBinder implements SimpleCursorAdapter.ViewBinder {
    final FilterSearchResultsDialog owner;

    AccountNameViewBinder(FilterSearchResultsDialog parent){
        owner = parent;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if(columnIndex == cursor.getColumnIndex("name")){
            String value = cursor.getString(columnIndex);
            String userId = cursor.getString(cursor.getColumnIndex("user_id"));
            assert(userId != null);

            // Accounts owned by someone other than the current user get the house label and a dash
            // before their name. The dialog's added "all accounts" row carries the current user
            // id, so it is never prefixed.
            if(!userId.equals(AppPreferences.getUserId(owner.getActivity()))){
                String title = owner.getString(R.string.text_house);
                value = title + " - " + value;
            }

            ((TextView)view).setText(value);
            return true;
        }

        return false;
    }
}
