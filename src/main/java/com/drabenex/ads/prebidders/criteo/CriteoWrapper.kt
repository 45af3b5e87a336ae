package com.drabenex.ads.prebidders.criteo

import com.criteo.publisher.Bid
import com.criteo.publisher.model.AdUnit

/**
 * The calls made on the Criteo SDK; a null bid is no bid.
 */
internal interface CriteoWrapper {
    fun loadBid(adUnit: AdUnit, bidCallback: (Bid?) -> Unit)

    fun enrichAdObjectWithBid(bidDictionary: HashMap<String, String>, bid: Bid)
}
