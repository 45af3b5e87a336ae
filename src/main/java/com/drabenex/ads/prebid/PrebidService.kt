/*
 * Gets bids from the enabled prebidders one after another, turns each callback-based request into
 * a suspending call with a time limit, and bundles the bids with the total elapsed time and the
 * highest CPM. getBids filters the prebidders and passes each one to requestBidWithTimeout. That
 * method uses requestBidSuspending to wait for the callback and maps the outcome to a SuccessBid
 * or a FailureBid. buildPrebidResults then derives the maximum CPM.
 */
package com.drabenex.ads.prebid

import com.drabenex.ads.prebid.domain.Bid
import com.drabenex.ads.prebid.domain.FailureBid
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.RawBid
import com.drabenex.ads.prebid.domain.SuccessBid
import com.drabenex.xads.logger.AdsLogger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class PrebidService(
    private val prebidders: List<Prebidder>,
    private val timeout: Long = 4000L,
    private val coroutineContext: CoroutineContext = Dispatchers.IO,
    private val coroutineMainContext: CoroutineContext = Dispatchers.Main
) {
    suspend fun getBids(prebidConfiguration: PrebidConfiguration): PrebidResults {
        val startTime = System.currentTimeMillis()
        // Prebidders are queried one after another, each bounded by the timeout
        val results = getEnabledPrebiddersFor(prebidConfiguration)
            .map { requestBidWithTimeout(it, timeout, prebidConfiguration) }
        // Because requests run in sequence, this time is roughly the sum of the waits. For
        // example, two prebidders that both time out at 4000 ms give about 8000 ms.
        val totalTimeElapsed = System.currentTimeMillis() - startTime
        return buildPrebidResults(results, totalTimeElapsed)
    }

    private fun buildPrebidResults(
        results: List<Bid>,
        prebidTime: Long
    ): PrebidResults {
        // Only successful bids with a non-null CPM count, and the result is null when there are
        // none. For example, CPMs 1.2, null and 0.8 give 1.2.
        val maxCpm = results.filterIsInstance<SuccessBid>().mapNotNull { it.cpm }.maxOrNull()
        return PrebidResults(results, prebidTime, maxCpm)
    }

    private fun getEnabledPrebiddersFor(configuration: PrebidConfiguration): List<Prebidder> {
        return prebidders
            .filter { it.isEnabledFor(configuration) }
            .also { provider -> AdsLogger.d("Enabled request providers: ${provider.map { it::class.java.simpleName }}") }
    }

    private suspend fun requestBidWithTimeout(
        prebidder: Prebidder,
        timeout: Long,
        prebidConfiguration: PrebidConfiguration
    ): Bid {
        val stopWatch = StopWatch()
        return try {
            // When the time runs out, withTimeout throws TimeoutCancellationException, which the
            // catch below turns into a FailureBid with the flag set to true. A null raw bid that
            // arrives in time becomes a FailureBid with the flag set to false.
            withTimeout(timeout) {
                requestBidSuspending(prebidder, prebidConfiguration)?.let { rawBid ->
                    SuccessBid(prebidder.id, stopWatch.stop(), rawBid.response, rawBid.cpm)
                } ?: FailureBid(prebidder.id, stopWatch.stop(), false)
            }
        } catch (e: Exception) {
            FailureBid(prebidder.id, stopWatch.stop(), true)
        }
    }

    private suspend fun requestBidSuspending(
        prebidder: Prebidder,
        prebidConfiguration: PrebidConfiguration
    ): RawBid? =
        suspendCancellableCoroutine { continuation: CancellableContinuation<RawBid?> ->
            try {
                // The callback resumes only while the continuation is active. A callback that
                // arrives after cancellation by the timeout, or a second callback, is ignored,
                // because resuming twice would throw IllegalStateException.
                prebidder
                    .requestBid(
                        prebidConfiguration
                    ) { rawBid -> if (continuation.isActive) continuation.resume(rawBid) }
            } catch (e: Exception) {
                // If requestBid throws synchronously, the result is a null bid, which becomes a
                // FailureBid with the flag set to false.
                if (continuation.isActive) continuation.resume(null)
            }
        }
}
