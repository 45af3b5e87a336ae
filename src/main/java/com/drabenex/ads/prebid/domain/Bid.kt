package com.drabenex.ads.prebid.domain

import java.math.BigDecimal

/**
 * One prebidder's answer, with the milliseconds it took.
 */
sealed class Bid {
    abstract val prebidderId: String
    abstract val timeElapsed: Long
}

/**
 * bidDictionary holds the key-values that go on the ad request.
 */
data class SuccessBid(
    override val prebidderId: String,
    override val timeElapsed: Long,
    val bidDictionary: Map<String, Any>,
    val cpm: BigDecimal?
) : Bid()

data class FailureBid(
    override val prebidderId: String,
    override val timeElapsed: Long,
    val timeout: Boolean
) : Bid()

/**
 * A prebidder's bid as it maps it: the key-values for the ad request and the CPM they stand for.
 */
data class RawBid(val prebidderId: String, val response: Map<String, Any>, val cpm: BigDecimal?)

data class PrebidResults(val bids: List<Bid>, val totalElapsedTime: Long, val maxCpm: BigDecimal?)
