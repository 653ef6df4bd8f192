/*
 * A callback that forwards a loaded app-install ad to the TransactionsListFragment it was built
 * with. It reads the fragment's stickyListView when the ad arrives, not at construction.
 */
package com.ixtazo.piebudget.view.accounts;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

class NativeAppInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {

    /**
     * Final, so the listener stays tied to the same fragment for its whole life.
     */
    final TransactionsListFragment owner;

    NativeAppInstallAdLoadedListener(TransactionsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        // Hands the loaded ad to the owner fragment together with its sticky list view.
        owner.addAppInstallAd(owner.stickyListView, nativeAppInstallAd);
    }
}
