// Stand-in for Google Mobile Ads (Play services, not available here): no ad is ever filled, so
// a native ad load only tells its listener of the failure.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private AdListener adListener;

    public static class Builder {
        private final AdLoader loader = new AdLoader();

        /**
         * The context and the ad unit id are ignored.
         */
        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener is dropped, so no native ad ever reaches it.
         */
        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }

    public void loadAd(PublisherAdRequest request) {
        NoFill.tell(adListener);
    }
}
