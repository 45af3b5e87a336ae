// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the adapters a load tried, in
// order, and the one that filled.
package com.google.android.gms.ads;

import androidx.annotation.Nullable;
import java.util.List;

public final class ResponseInfo {
    private final List<AdapterResponseInfo> adapterResponses;
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo(List<AdapterResponseInfo> adapterResponses, @Nullable AdapterResponseInfo loadedAdapterResponseInfo) {
        this.adapterResponses = adapterResponses;
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return adapterResponses;
    }

    @Nullable
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
