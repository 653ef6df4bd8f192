package com.ixtazo.piebudget.view.accounts;

class NativeAdLoadedListener implements com.google.android.gms.ads.formats.g {

    final TransactionsListFragment owner;

    NativeAdLoadedListener(TransactionsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.google.android.gms.ads.formats.f nativeAppInstallAd) {
        // Hands the loaded ad to the owner fragment together with its sticky list view.
        owner.addContentAd(owner.stickyListView, nativeAppInstallAd);
    }
}
