// Stand-in for Google Mobile Ads (Play services, not available here): no ad is ever filled, so
// the banner stays an empty FrameLayout and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        NoFill.tell(adListener);
    }

    /**
     * These do nothing; the SDK's pause, resume and free the ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
