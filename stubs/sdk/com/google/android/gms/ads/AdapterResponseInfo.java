// Stand-in for Google Mobile Ads (com.google.android.gms.ads): one network adapter tried in a
// load, its latency and its error (null when it filled).
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public final class AdapterResponseInfo {
    private final String adapterClassName;
    private final long latencyMillis;
    private final AdError adError;

    public AdapterResponseInfo(String adapterClassName, long latencyMillis, @Nullable AdError adError) {
        this.adapterClassName = adapterClassName;
        this.latencyMillis = latencyMillis;
        this.adError = adError;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }

    @Nullable
    public AdError getAdError() {
        return adError;
    }
}
