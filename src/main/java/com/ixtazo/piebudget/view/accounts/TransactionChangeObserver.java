/*
 * Restarts loader 3 on the activity's loader manager whenever observed content changes, passing
 * the fragment as callbacks so the reload runs through its usual loader flow.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observer for changes in the transactions; reloads the transaction detail.
 */
class TransactionChangeObserver extends ContentObserver {
    final TransactionDetailFragment fragment;

    TransactionChangeObserver(TransactionDetailFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        fragment.getActivity().getSupportLoaderManager().restartLoader(3, null, fragment);
    }
}
