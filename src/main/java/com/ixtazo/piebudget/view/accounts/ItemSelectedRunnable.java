/*
 * Reads the row at the owner's selectedPosition from the given cursor and passes its id, currency
 * and name to the owner's callback. The cursor must still be open and hold that position when this
 * runs.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;

class ItemSelectedRunnable implements Runnable {
    final EnvelopeListFragment owner;
    final Cursor cursor;

    ItemSelectedRunnable(EnvelopeListFragment parent, Cursor cursor){
        owner = parent;
        this.cursor = cursor;
    }

    @Override
    public void run(){
        cursor.moveToPosition(owner.selectedPosition);
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String currency = cursor.getString(cursor.getColumnIndex("currency"));
        String title = cursor.getString(cursor.getColumnIndex("name"));

        owner.callback.onItemPicked(id, currency, title);
    }
}
