package com.ixtazo.piebudget.view.accounts;

class NativeAdLoadedListener implements com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener {

    final TransactionsListFragment owner;

    NativeAdLoadedListener(TransactionsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd nativeAppInstallAd) {
        // Hands the loaded ad to the owner fragment together with its sticky list view.
        owner.addContentAd(owner.stickyListView, nativeAppInstallAd);
    }
}
