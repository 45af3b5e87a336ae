// Stand-in for the BidMachine SDK (io.bidmachine): a request for one ad of a placement. Its
// auction, run when an ad loads it, fails for a blank placement id or a destroyed request and
// otherwise wins a creative named after the placement and format.
package io.bidmachine;

import androidx.annotation.Nullable;
import io.bidmachine.utils.BMError;

public abstract class AdRequest {
    private final String placementId;
    private final String format;
    private AuctionResult auctionResult;
    private boolean destroyed;

    protected AdRequest(String placementId, String format) {
        this.placementId = placementId;
        this.format = format;
    }

    @Nullable
    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    public void destroy() {
        destroyed = true;
        auctionResult = null;
    }

    /** Runs the auction: null when won, else the error. Called by this stand-in's ads. */
    @Nullable
    public BMError runAuction() {
        if (destroyed) {
            return new BMError(1, "request destroyed");
        }
        if (placementId == null || placementId.trim().isEmpty()) {
            return new BMError(2, "blank placement id");
        }
        auctionResult = new AuctionResult(placementId, format + "-" + placementId, format);
        return null;
    }
}
