// Stand-in for Google Mobile Ads (Play services, not available here): no ad is ever filled, so
// a request carries nothing.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
