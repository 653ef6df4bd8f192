package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;

/**
 * Runnable notifying the fragment listener of the user at the
 * selected position, without any explicit user action.
 *
 * @see UsersListFragment
 */
class SelectionNotifier implements Runnable {

    final UsersListFragment owner;
    final Cursor cursor;

    /**
     * Constructor. Stores a reference to the owner fragment
     * and the loaded cursor.
     *
     * @param owner the owner fragment
     * @param cursor the loaded cursor
     */
    SelectionNotifier(final UsersListFragment owner, Cursor cursor) {
        this.owner = owner;
        this.cursor = cursor;
    }

    @Override
    public void run() {

        // An empty cursor notifies nothing. selectedPosition is read when this runs, not when the
        // runnable was created.
        if (cursor.getCount() != 0) {
                cursor.moveToPosition(owner.selectedPosition);
                String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
                String userId = cursor.getString(cursor.getColumnIndex("id"));
                String lastName = cursor.getString(cursor.getColumnIndex("last_name"));

                owner.listener.onUserSelected(userId, firstName + " " + lastName);
        }
    }
}
