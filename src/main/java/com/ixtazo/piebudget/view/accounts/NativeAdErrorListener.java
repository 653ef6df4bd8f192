/*
 * Ad listener that reacts only to a failed native ad load, logging a warning with the error code
 * under the list fragment's log tag.
 */
package com.ixtazo.piebudget.view.accounts;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class NativeAdErrorListener extends AdListener {

    final TransactionsListFragment owner;

    NativeAdErrorListener(TransactionsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.w(TransactionsListFragment.TAG, "Could not load native ad, error code " + errorCode);
    }
}
