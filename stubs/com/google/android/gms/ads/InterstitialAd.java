// Stand-in for Google Mobile Ads (Play services, not available here): no ad is ever filled, so
// an interstitial is never loaded and never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        NoFill.tell(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing; the SDK shows a full-screen ad once loaded.
     */
    public void show() {
    }
}
