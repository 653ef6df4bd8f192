// Stand-in for Google Mobile Ads (Play services, not available here): no ad is ever filled, so
// listeners only ever hear of a failed load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
