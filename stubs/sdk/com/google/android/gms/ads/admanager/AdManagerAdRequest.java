// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an Ad Manager request. There is no
// ad server to target here, so custom targeting is accepted and left unused.
package com.google.android.gms.ads.admanager;

public final class AdManagerAdRequest {
    private AdManagerAdRequest() {}

    public static final class Builder {
        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
