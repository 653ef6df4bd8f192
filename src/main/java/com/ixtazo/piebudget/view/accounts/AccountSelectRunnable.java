/*
 * Sends the selected account row's details to the fragment's select listener. AccountListFragment
 * posts it on the main looper after a tablet load, and it reads the same columns as a row click.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;

import com.ixtazo.piebudget.helper.AppPreferences;

class AccountSelectRunnable implements Runnable {

    final Cursor cursor;
    final AccountListFragment fragment;

    /** Creates a new instance of {@link AccountSelectRunnable}
     *
     * @param fragment Parent {@link AccountListFragment}
     * @param cursor Cursor to fetch row data from
     */
    AccountSelectRunnable(AccountListFragment fragment, Cursor cursor) {
        this.fragment = fragment;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        // selectedPosition is read when the task runs, not when it was posted, so a change made in
        // between picks the row.
        cursor.moveToPosition(fragment.selectedPosition);

        String accountId = cursor.getString(cursor.getColumnIndex("id"));
        int accountPrivacy = cursor.getInt(cursor.getColumnIndex("privacy"));
        String accountCurrency = cursor.getString(cursor.getColumnIndex("currency"));
        String accountName = cursor.getString(cursor.getColumnIndex("name"));
        String accountUserId;
        // Only type 1 queries put a user_id in each row; other lists use the app user's id.
        if (fragment.fragmentType == 1) {
            accountUserId = cursor.getString(cursor.getColumnIndex("user_id"));
        } else {
            accountUserId = AppPreferences.getUserId(fragment.getActivity());
        }
        fragment.selectListener.onAccountSelected(accountId, accountPrivacy, accountCurrency, accountName, accountUserId);
    }

}
