/*
 * Receives each loaded native content ad and passes it, together with the owning fragment's sticky
 * list view, to that fragment's addContentAd method.
 */
package com.ixtazo.piebudget.view.accounts;

import com.google.android.gms.ads.formats.NativeContentAd;

class NativeContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {

    final TransactionsListFragment owner;

    NativeContentAdLoadedListener(TransactionsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        owner.addContentAd(owner.stickyListView, nativeContentAd);
    }
}
