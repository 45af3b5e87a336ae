// Stand-in for Amazon Publisher Services (com.amazon.device.ads): a bid request for one slot. It
// fails before AdRegistration has a key or with a blank slot id; otherwise it wins, in a price
// bucket from 1 to 20 that follows the slot id.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public final class DTBAdRequest {
    private DTBAdSize size;

    public void setSizes(DTBAdSize... sizes) {
        size = sizes.length == 0 ? null : sizes[0];
    }

    public void loadAd(DTBAdCallback callback) {
        DTBAdSize requested = size;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError("APS is not initialized"));
            } else if (requested == null || requested.slotUUID == null || requested.slotUUID.trim().isEmpty()) {
                callback.onFailure(new AdError("No slot to bid on"));
            } else {
                int bucket = (requested.slotUUID.hashCode() & 0x7fffffff) % 20 + 1;
                callback.onSuccess(new DTBAdResponse("bid-" + requested.slotUUID,
                        "o" + requested.width + "x" + requested.height + "p" + bucket));
            }
        });
    }
}
