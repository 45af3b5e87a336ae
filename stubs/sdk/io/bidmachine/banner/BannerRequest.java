// Stand-in for the BidMachine SDK (io.bidmachine): a request for one banner ad (see AdRequest).
package io.bidmachine.banner;

import io.bidmachine.AdRequest;

public final class BannerRequest extends AdRequest {
    public BannerRequest(String placementId) {
        super(placementId, "banner");
    }
}
