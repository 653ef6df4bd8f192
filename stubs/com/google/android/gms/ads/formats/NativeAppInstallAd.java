// Stand-in for Google Mobile Ads (Play services, not available here): no ad is ever filled, so
// no native ad is ever made.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract CharSequence getHeadline();

    public abstract NativeAd.Image getIcon();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getStore();

    public abstract CharSequence getPrice();
}
