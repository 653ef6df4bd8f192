// Stand-in for Google Mobile Ads (Play services, not available here): no ad is ever filled, so
// no native ad is ever made.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
