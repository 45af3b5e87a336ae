// Stand-in for the Criteo Publisher SDK (com.criteo.publisher): receives the answer of
// Criteo.loadBid.
package com.criteo.publisher;

import androidx.annotation.Nullable;

public interface BidResponseListener {
    /** Called on the main looper with the bid, or null when there is none. */
    void onResponse(@Nullable Bid bid);
}
