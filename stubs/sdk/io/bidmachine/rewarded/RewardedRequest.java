// Stand-in for the BidMachine SDK (io.bidmachine): a request for one rewarded ad (see AdRequest).
package io.bidmachine.rewarded;

import io.bidmachine.AdRequest;

public final class RewardedRequest extends AdRequest {
    public RewardedRequest(String placementId) {
        super(placementId, "rewarded");
    }
}
