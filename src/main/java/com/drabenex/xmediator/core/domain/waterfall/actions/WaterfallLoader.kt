/*
 * Runs one ad request for a placement. Client bids are collected first, then the backend waterfall
 * is fetched on the IO dispatcher. Both are merged into one list by descending eCPM and handed,
 * with an AdapterLoader, to an instance resolver. Afterwards load reads the adapter from the
 * AtomicReference it gave the resolver, and one request id ties the logs together.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.getValue
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.ClientBidResolver
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.infrastructure.api.MediationApi
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A client bid is as sure as an instance gets.
 */
private const val CLIENT_BID_CONFIDENCE = 100

/**
 * Loads one ad for a placement: the client bids and the backend's waterfall, in eCPM order, are
 * tried one after another until one loads.
 */
internal class WaterfallLoader(
    private val api: MediationApi,
    private val session: SessionParamsRepository,
    private val wrapperProvider: CachingMediationNetworkWrapperProvider,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider
) {
    /**
     * Fails when the backend can't be reached or no instance fills.
     */
    suspend fun load(
        placementId: String,
        application: Application,
        activity: WeakReference<Activity>,
        bannerSize: Banner.Size?,
        createAdapter: suspend (MediationNetworkWrapper, Map<String, Any>) -> Either<AdapterLoadError, Loadable>
    ): Loadable {
        // One id per request, passed to the bid resolver and the instance resolver and printed in
        // the log line.
        val uuid = UUID.randomUUID().toString()
        // Bids are gathered before the waterfall call starts, so the backend request waits for the
        // auction; a null banner size gives the factory no size.
        val bids = ClientBidResolver(
            placementId,
            wrapperProvider,
            BidderAdapterFactory(bannerSize?.let { BannerSize.from(it) }),
            session,
            consentRepository,
            timeProvider,
            application,
            activity,
            uuid
        )(session.partners)
        // The API call blocks and throws on failure, so it runs on IO, and any failure propagates
        // out of load.
        val waterfall = withContext(Dispatchers.IO) { api.waterfall(placementId) }
        // Failed bids drop out. sortedByDescending is stable, so at equal eCPM the client bids
        // stay ahead of waterfall instances; e.g. a 2.0 bid stays before a 2.0 waterfall instance.
        val instances = (bids.mapNotNull { it.toConfiguration() } + waterfall.instances).sortedByDescending { it.ecpm }

        val successAdapter = AtomicReference<Loadable?>()
        // maxConfidenceTimeout is an absolute time: now plus the session's confidence timeout. The
        // counters and maps are new for each request.
        val results = WaterfallInstanceResolver(timeProvider, AdapterLoader(wrapperProvider, timeProvider, session.loadTimeout, session.partners, application, activity, createAdapter), uuid)
            .resolve(
                lifecycleId = placementId,
                instances = instances,
                successAdapter = successAdapter,
                successConfiguration = AtomicReference(),
                maxConfidenceTimeout = timeProvider.nowInMilliseconds() + session.confidenceTimeout,
                confidenceThreshold = waterfall.confidenceThreshold,
                attemptPosition = AtomicInteger(0),
                results = AtomicReference(mutableMapOf())
            )
        XMediatorLogger.debug(Category.waterfall) { "[$placementId] [$uuid] $results" }
        // Throws IllegalStateException when successAdapter is still empty, which callers see as no
        // fill.
        return checkNotNull(successAdapter.get()) { "No fill for $placementId" }
    }

    /**
     * A successful bid becomes an instance of its partner's network, loaded with the bid's
     * extras.
     */
    private fun ClientBidResult.toConfiguration(): WaterfallAdapterConfiguration? {
        // A failed bid yields null, which the mapNotNull in load drops.
        val bid = result.getValue() ?: return null
        // first throws when no session partner has the bid's partner id.
        val partner = session.partners.first { it.id == configuration.partnerId }
        // The id joins the partner id and the bid slot id, e.g. partner 7 and bid abc give 7-abc;
        // the bid's extras become the load params.
        return WaterfallAdapterConfiguration(
            id = "${partner.id}-${configuration.bidSlot.bidID}",
            name = configuration.name,
            classname = partner.classname,
            ecpm = bid.ecpm,
            confidence = CLIENT_BID_CONFIDENCE,
            params = bid.serverExtras
        )
    }
}
