package com.ixtazo.piebudget.view.accounts;

class NativeContentAdLoadedListener implements com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener {

    final TransactionsListFragment owner;

    NativeContentAdLoadedListener(TransactionsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAppInstallAdLoaded(com.google.android.gms.ads.formats.NativeAppInstallAd nativeContentAd) {
        // Hands the loaded ad to the owner fragment together with its sticky list view.
        owner.addAppInstallAd(owner.stickyListView, nativeContentAd);
    }
}
