// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an ad request. Every device here is
// served alike, so the test devices it names change nothing.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {}

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
