/*
 * Adapts the Criteo SDK singleton to CriteoWrapper: loadBid forwards the bid, which may be null,
 * to the callback, and enrichAdObjectWithBid passes the map and bid to the SDK.
 */
package com.drabenex.ads.prebidders.criteo

import com.criteo.publisher.Bid
import com.criteo.publisher.Criteo
import com.criteo.publisher.model.AdUnit

internal object AndroidCriteo : CriteoWrapper {

    override fun loadBid(adUnit: AdUnit, bidCallback: (Bid?) -> Unit) {
        Criteo.getInstance().loadBid(adUnit) { criteoBid ->
            bidCallback(criteoBid)
        }
    }

    override fun enrichAdObjectWithBid(bidDictionary: HashMap<String, String>, bid: Bid) {
        Criteo.getInstance().enrichAdObjectWithBid(bidDictionary, bid)
    }
}
