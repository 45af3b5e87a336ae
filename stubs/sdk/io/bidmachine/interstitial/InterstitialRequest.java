// Stand-in for the BidMachine SDK (io.bidmachine): a request for one interstitial ad (see
// AdRequest).
package io.bidmachine.interstitial;

import io.bidmachine.AdRequest;

public final class InterstitialRequest extends AdRequest {
    public InterstitialRequest(String placementId) {
        super(placementId, "interstitial");
    }
}
