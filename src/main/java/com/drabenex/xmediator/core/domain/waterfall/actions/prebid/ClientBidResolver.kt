/*
 * Gathers client-side bids for one placement from the partners set up for client bidding or client
 * aggregation. Partners are filtered by mode and by having a bid config for the placement. Each
 * partner's network is then looked up and initialized one partner at a time, with the init time
 * measured, and wrapped together with its bid slots. The wrappers then resolve concurrently inside
 * one coroutine scope, each handed a builder for timeout results and a time-limited bid fetch.
 * Failures and timeouts come back as ClientBidResult values carrying an error, and reported
 * durations include the network's init time.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.getValue
import com.drabenex.xmediator.core.domain.core.measureTimeInMs
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.initialization.entities.toInitClientBidderPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBid
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.bid.ClientBidSlotWrapper
import com.drabenex.xmediator.core.infrastructure.repositories.LocalParamsPrebidRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Every bid request in one resolution shares the placement id, consent source and clock given
 * here; uuid prefixes the log lines and is passed to each wrapper's resolve.
 */
internal class ClientBidResolver(
    private val placementId: String,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val bidderAdapterFactory: BidderAdapterFactory,
    private val configuration: SessionParamsRepository,
    private val cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val uuid: String,
) {

    suspend operator fun invoke(
        partners: List<Partner>,
    ): List<ClientBidResult> =
        getClientsBidders(partners)

    private suspend fun getClientsBidders(clientBidderPartners: List<Partner>): List<ClientBidResult> =
        coroutineScope {
            // A partner whose bidConfig is null, or has no entry for this placement, is dropped
            // here, whatever its mode.
            val partnersWithBidding = clientBidderPartners.filter(::filterPartnerBidder)

            // flatMap runs each partner's network lookup and init in sequence before any async
            // starts, so only the bid fetching is parallel. Within coroutineScope, awaitAll
            // rethrows the first exception and cancels the sibling fetches. Each wrapper yields a
            // list, hence the final flatten.
            partnersWithBidding
                .flatMap { getBidSlotWrappers(it, ::getBidderNetwork) }
                .map { async { it.resolve(configuration, uuid, ::createTimeoutBidResult, ::getClientBidResultWithTimeout) } }
                .awaitAll()
                .flatten()
        }

    private fun filterPartnerBidder(partner: Partner) =
        (partner.mode == PartnerMode.CLIENT_BIDDING || partner.mode == PartnerMode.CLIENT_AGGREGATOR) && (partner.bidConfig?.containsKey(placementId) ?: false)

    /**
     * The reported duration assumes the whole auction timeout elapsed after init: an init time of
     * 120 ms and a timeout of 800 ms give 920 ms.
     */
    private fun createTimeoutBidResult(
        bidSlotWrapper: ClientBidSlotWrapper,
        bidSlot: BidSlot,
        auctionTimeout: Long,
    ): ClientBidResult =
        ClientBidResult(
            ClientBidConfiguration(
                bidSlotWrapper.partner.id,
                bidSlotWrapper.partner.name,
                bidSlot
            ),
            InstanceError.Timeout.error(),
            Duration.fromMilliseconds(bidSlotWrapper.initTime + auctionTimeout)
        )

    // One wrapper per bid slot list configured for this placement; empty when the partner is no client bidder.
    private suspend inline fun getBidSlotWrappers(
        partner: Partner,
        getBidderNetwork: suspend (Partner) -> Pair<Long, ClientBidderNetwork?>,
    ): List<ClientBidSlotWrapper> {
        val bidderNetworkResult = getBidderNetwork(partner)
        val bidderNetwork = bidderNetworkResult.second
        // Map keys are unique, so filtering on placementId yields at most one wrapper per partner.
        return if (bidderNetwork != null && partner.bidConfig != null) {
            partner.bidConfig
                .filterKeys { it == placementId }
                .values
                .map { ClientBidSlotWrapper(it, partner, bidderNetwork, bidderNetworkResult.first) }
        } else {
            emptyList()
        }
    }

    /**
     * getTimeout is read once, when the timed block starts. A zero or negative value makes
     * withTimeoutOrNull return null at once, so timeoutResult is returned. Callers must pass a
     * non-null network and partner, because a null one throws inside the timed block.
     */
    private suspend fun getClientBidResultWithTimeout(
        clientBidderNetwork: ClientBidderNetwork?,
        bidSlot: BidSlot,
        partner: Partner?,
        initDuration: Long,
        timeoutResult: ClientBidResult,
        getTimeout: () -> Long,
    ): ClientBidResult =
        withTimeoutOrNull(getTimeout()) {
            getClientBidResult(
                clientBidderNetwork = clientBidderNetwork!!,
                bidSlot = bidSlot,
                partner = partner!!,
                initDuration = initDuration
            )
        } ?: timeoutResult

    private suspend fun getClientBidResult(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
        partner: Partner,
        initDuration: Long,
    ): ClientBidResult {

        // Consent is read fresh on each call, so every adapter gets the consent current at request
        // time.
        val bidderAdapter = when (
            val bidderAdapterResult = bidderAdapterFactory.create(
                clientBidderNetwork,
                bidSlot,
                ConsentConfiguration.from(cmpEnrichedConsentRepository.get())
            )
        ) {
            is Either.Success -> bidderAdapterResult.value
            is Either.Error -> return ClientBidResult(
                ClientBidConfiguration(
                    partner.id,
                    partner.name,
                    bidSlot
                ),
                AdapterLoadError.InvalidConfiguration.toInstanceError().error(),
                Duration.fromMilliseconds(initDuration)
            )
        }

        XMediatorLogger.info(Category.prebid) { "(${uuid}) Bidding loading for ${partner.name}" }
        XMediatorLogger.debug(Category.prebid) { "(${uuid}) (pid:${partner.id}) Bidding loading for ${partner.name}" }

        // The total duration adds bid time to init time: a 300 ms getBids after a 120 ms init is
        // reported as 420 ms.
        val (duration, bidNetworkResult) = timeProvider.measureTimeInMs { bidderAdapter.getBids() }

        val clientBidResponse = getPrebid(partner, bidNetworkResult)
        return ClientBidResult(
            ClientBidConfiguration(
                partner.id,
                bidNetworkResult.getValue()?.trackName ?: partner.name,
                bidSlot
            ),
            clientBidResponse,
            Duration.fromMilliseconds(duration.inMilliseconds() + initDuration)
        )
    }

    private fun getPrebid(
        partner: Partner,
        bidNetworkResult: Either<AdapterLoadError, BidderAdapterResponse>
    ): Either<InstanceError, ClientBid> =
        when (bidNetworkResult) {
            is Either.Success -> {
                XMediatorLogger.info(Category.prebid) { "(${uuid}) (pid:${partner.id}) Success with CPM ${bidNetworkResult.value.ecpm}" }
                // localParams are handed to the repository, and the map it returns is merged with
                // serverParams; on a key clash the serverParams value wins, as Map plus keeps the
                // right-hand entry.
                val serverExtras = LocalParamsPrebidRepository.store(bidNetworkResult.value.localParams) + bidNetworkResult.value.serverParams
                ClientBid(bidNetworkResult.value.ecpm, serverExtras).success()
            }
            is Either.Error -> {
                // The adapter's load error is mapped to an InstanceError, so callers see one error
                // type for failed bids and timeouts alike.
                val error = bidNetworkResult.error.toInstanceError()
                XMediatorLogger.info(Category.prebid) {
                    "(${uuid}) (pid:${partner.id}) Failure with error $error"
                }
                error.error()
            }
        }

    // Returns the init duration and the network, or (0, null) when the partner is not a client bidder.
    private suspend inline fun getBidderNetwork(partner: Partner): Pair<Long, ClientBidderNetwork?> {
        // The network wrapper is looked up by the partner's class name; a failed lookup skips init
        // entirely.
        val networkWrapperResult = cachingMediationNetworkWrapperProvider.get(partner.classname)
        if (networkWrapperResult is Either.Success) {
            // Init runs and is timed before the type check, so a network that is not a
            // ClientBidderNetwork may still be initialized, although its time is discarded.
            val initResult = timeProvider.measureTimeInMs {
                networkWrapperResult.value.initIfRequired(partner.toInitClientBidderPartner(), application, activityWeakReference)
            }
            val initializableNetwork = networkWrapperResult.value.initializableNetwork
            if (initializableNetwork is ClientBidderNetwork) {
                return Pair(initResult.first.inMilliseconds(), initializableNetwork)
            }
        }
        // Returning 0 with a null network makes getBidSlotWrappers produce no wrappers, which
        // leaves the partner out of the results.
        return Pair(0L, null)
    }
}
