/*
 * Fetches one Criteo header bid for a fixed ad unit and turns it into a response for the prebid
 * layer. getBids gets the shared SDK instance, applies the do-not-sell flag, and suspends until
 * the SDK's loadBid callback delivers a bid. It then builds the price and targeting maps from that
 * bid. Consent is applied before loading, so the bid request uses the current setting.
 */
package com.drabenex.xmediator.mediation.criteo.adapter

import com.criteo.publisher.Bid
import com.criteo.publisher.Criteo
import com.criteo.publisher.model.AdUnit
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.TargetingParser
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.criteo.utils.addEncodedUrl
import com.drabenex.xmediator.mediation.criteo.utils.toAdm
import com.drabenex.xmediator.mediation.criteo.utils.criteo
import kotlin.coroutines.coroutineContext

internal class CriteoBidderAdapter(
    private val adUnit: AdUnit,
    private val consent: ConsentConfiguration
) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // If the SDK instance cannot be obtained, no request is made and the call returns an
        // Initialization error.
        val criteo = getCriteoInstance() ?: return AdapterLoadError.Initialization.error()
        updateConsent(criteo, consent)
        val bid = coLoadBid(criteo, adUnit)
        if (bid == null) {
            return AdapterLoadError.RequestFailed(
                description = "Bid object returned null"
            ).error()
        }
        return mapToBidNetwork(criteo, bid).success()
    }

    private fun getCriteoInstance() = try {
        Criteo.getInstance()
    } catch (ex: Exception) {
        XMediatorLogger.error(Category.criteo) { "Failed to get Criteo instance: $ex" }
        null
    }

    private fun updateConsent(criteo: Criteo, consent: ConsentConfiguration) {
        // A null doNotSell leaves whatever opt-out value the SDK already holds unchanged.
        consent.doNotSell?.let {
            criteo.setUsPrivacyOptOut(it)
        }
    }

    /**
     * Turns the callback-based loadBid into a suspend call that resumes with whatever the callback
     * passes, which may be null.
     */
    private suspend fun coLoadBid(criteo: Criteo, adUnit: AdUnit): Bid? =
        wrapCallback(coroutineContext) { continuation: SafeContinuation<Bid?> ->
            criteo.loadBid(adUnit) {
                continuation.resume(it)
            }
        }

    private fun mapToBidNetwork(criteo: Criteo, bid: Bid): BidderAdapterResponse {
        val targeting: MutableMap<String, String> = HashMap()
        // The SDK writes its targeting keys for this bid into the empty map. The same filled map
        // then feeds both the keywords entry and the custom_targeting entry, which joins the
        // results of addEncodedUrl and toAdm with plus.
        criteo.enrichAdObjectWithBid(targeting, bid)
        return BidderAdapterResponse(
            bid.price.toFloat(),
            mapOf(
                "keywords" to TargetingParser().toKeywords(targeting),
                "custom_targeting" to (addEncodedUrl(targeting) + toAdm(targeting)),
            )
        )
    }
}
