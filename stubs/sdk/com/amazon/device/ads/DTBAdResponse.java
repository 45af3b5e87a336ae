// Stand-in for Amazon Publisher Services (com.amazon.device.ads): a won bid and the key-values it
// puts on the ad server request. "amznslots" is "o<width>x<height>p<price bucket>", "v_" before it
// for video.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DTBAdResponse {
    private final String bidId;
    private final String slot;

    DTBAdResponse(String bidId, String slot) {
        this.bidId = bidId;
        this.slot = slot;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        Map<String, List<String>> params = new HashMap<>();
        params.put("amzn_b", Collections.singletonList(bidId));
        params.put("amznslots", Collections.singletonList(slot));
        return params;
    }

    public Map<String, String> getDefaultVideoAdsRequestCustomParams() {
        Map<String, String> params = new HashMap<>();
        params.put("amzn_b", bidId);
        params.put("amznslots", "v_" + slot);
        return params;
    }
}
