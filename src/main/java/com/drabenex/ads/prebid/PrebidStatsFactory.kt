/*
 * Flattens PrebidResults into a map of properties with keys built from prebidder ids. Each helper
 * returns a list of key-value pairs. The lists are joined and converted with toMap, so if a key
 * appears twice, the later pair wins. CPM values that are null produce no entry at all.
 */
package com.drabenex.ads.prebid

import com.drabenex.ads.prebid.domain.Bid
import com.drabenex.ads.prebid.domain.FailureBid
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.SuccessBid
import java.math.BigDecimal

class PrebidStatsFactory {

    /**
     * Each success or failure bid gets <id>_prebid_time, each failure also gets
     * <id>_prebid_timeout, and each success with a CPM gets <id>_prebid_cpm. For example, a
     * success with id "a", time 300 and CPM 1.5 gives a_prebid_time=300 and a_prebid_cpm=1.5. Bids
     * of any other subtype are dropped.
     */
    fun buildPrebidProperties(result: PrebidResults): Map<String, Any> {
        val successBids = result.bids.filterIsInstance<SuccessBid>()
        val failureBids = result.bids.filterIsInstance<FailureBid>()

        return (elapsedTimePropertiesFromBids(successBids + failureBids) +
                totalTimeElapsedEntry(result) +
                timeoutPropertiesFromFailureBids(failureBids) +
                cpmPropertiesFromSuccessBids(successBids) +
                maxCpmEntry(result.maxCpm)).toMap()
    }

    /**
     * A smaller variant that holds only the per-bid CPM entries and max_prebid_cpm, with no timing
     * or timeout keys.
     */
    fun buildPrebidCpmProperties(result: PrebidResults): Map<String, Any> =
        (cpmPropertiesFromSuccessBids(result.bids.filterIsInstance<SuccessBid>()) + maxCpmEntry(result.maxCpm)).toMap()

    private fun totalTimeElapsedEntry(result: PrebidResults) =
        listOf("total_prebid_time" to result.totalElapsedTime)

    /**
     * The key is left out rather than mapped to null, since the map's values are non-null Any.
     */
    private fun maxCpmEntry(maxCpm: BigDecimal?) =
        maxCpm?.let { listOf("max_prebid_cpm" to it) } ?: emptyList()

    private fun cpmPropertiesFromSuccessBids(bids: List<SuccessBid>) =
        bids.flatMap { cpmEntry(it) }

    private fun elapsedTimePropertiesFromBids(bids: List<Bid>) =
        bids.flatMap { elapsedTimeEntry(it) }

    private fun timeoutPropertiesFromFailureBids(bids: List<FailureBid>) =
        bids.flatMap { timeoutEntry(it) }

    private fun elapsedTimeEntry(bid: Bid) =
        listOf("${bid.prebidderId}_prebid_time" to bid.timeElapsed)

    private fun cpmEntry(bid: SuccessBid) =
        bid.cpm?.let { listOf("${bid.prebidderId}_prebid_cpm" to it) } ?: emptyList()

    /**
     * Recorded for every failure bid, whether the flag is true or false.
     */
    private fun timeoutEntry(bid: FailureBid) =
        listOf("${bid.prebidderId}_prebid_timeout" to bid.timeout)
}
