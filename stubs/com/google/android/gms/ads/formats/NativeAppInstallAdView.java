// Stand-in for Google Mobile Ads (Play services, not available here): no ad is ever filled, so
// this frame only holds the views it is given.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {
    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These setters keep nothing; the SDK's register the views for the ad's clicks.
     */
    public void setHeadlineView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setStoreView(View view) {
    }

    public void setPriceView(View view) {
    }

    public void setNativeAd(NativeAd ad) {
    }
}
