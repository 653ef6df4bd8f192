/*
 * When a full-screen ad closes, requests the next ad, adds one to the stored viewed-transactions
 * count, then opens the transaction at the fragment's pending position.
 */
package com.ixtazo.piebudget.view.accounts;

import com.google.android.gms.ads.AdListener;
import com.ixtazo.piebudget.helper.AppPreferences;

class InterstitialAdListener extends AdListener {
    final TransactionsListFragment fragment;

    InterstitialAdListener(TransactionsListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onAdClosed() {
        fragment.requestInterstitialAd();
        int viewedTransactionsCount = AppPreferences.getViewedTransactionsCount(fragment.getActivity());
        // The pre-increment stores the new value, so a stored 4 becomes 5.
        AppPreferences.setViewedTransactionsCount(fragment.getActivity(), ++viewedTransactionsCount);
        fragment.openTransactionAt(fragment.pendingPosition);
    }
}
