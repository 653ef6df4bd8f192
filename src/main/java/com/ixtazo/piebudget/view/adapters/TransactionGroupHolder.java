/*
 * Holds the title view of a header row, which the adapter fills in after inflating.
 */
package com.ixtazo.piebudget.view.adapters;

import android.widget.TextView;

class TransactionGroupHolder {
    final TransactionGroupAdapter adapter;
    public TextView titleView;

    TransactionGroupHolder(TransactionGroupAdapter adapter) {
        this.adapter = adapter;
    }
}
