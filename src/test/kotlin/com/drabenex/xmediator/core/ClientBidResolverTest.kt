/*
 * Checks that ClientBidResolver asks only client-bidding partners for bids and turns a bid slower
 * than the auction timeout into a Timeout result. The resolver is built from real collaborators
 * with no consent data and a clock frozen at 10 000 ms. TestNetwork is every partner's class, so
 * TestNetwork.bidDelay alone decides whether a bid arrives in time.
 */
package com.drabenex.xmediator.core

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.ClientBidResolver
import java.lang.ref.WeakReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClientBidResolverTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Frozen clock: every reading is 10 000, so any elapsed time worked out from it is zero.
     */
    private val clock = TimeProvider { 10_000L }
    private val slot = BidSlot("slot-1")

    @Before
    fun setUp() = TestNetwork.reset()

    /**
     * Both partners use the TestNetwork class and a bid slot for "placement-1", the placement the
     * resolver is built for, so mode is the only thing that differs between them.
     */
    private fun partner(id: String, mode: PartnerMode) =
        Partner(id, "test", TestNetwork::class.java.name, mode, emptyMap(), mapOf("placement-1" to listOf(slot)))

    @Test
    fun onlyClientBiddersBidAndABidOverTheAuctionTimeoutGivesTheTimeoutResult() = runBlocking {
        // Ten seconds against an auctionTimeout of 50 ms, so the bid can only end by timing out.
        TestNetwork.bidDelay = 10_000
        val partners = listOf(partner("mediation", PartnerMode.MEDIATION), partner("bidder", PartnerMode.CLIENT_BIDDING))
        val consent = CMPEnrichedConsentRepository(null)
        val resolver = ClientBidResolver(
            "placement-1",
            CachingMediationNetworkWrapperProvider(StatsRepository(), consent, clock),
            BidderAdapterFactory(null),
            SessionParamsRepository(partners, auctionTimeout = 50, loadTimeout = 1000, confidenceTimeout = 1000),
            consent,
            clock,
            activity.application,
            WeakReference(activity),
            "uuid"
        )

        // There is a single result, for "bidder", because the MEDIATION partner gives none. Its
        // duration is 50 ms, the auction timeout, since the frozen clock cannot measure any wait.
        assertEquals(
            listOf(ClientBidResult(ClientBidConfiguration("bidder", "test", slot), Either.Error(InstanceError.Timeout), Duration.fromMilliseconds(50))),
            resolver(partners)
        )
    }
}
