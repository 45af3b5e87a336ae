/*
 * Each prebidder builds its regulations once, fetches its BiddingRepository lazily, and for each
 * bid request launches a coroutine on the main dispatcher, so the callback runs there. All four
 * prebidders read the advertising id through suppliers from the factory's single retriever.
 */
package com.drabenex.ads.prebidders.richaudience

import android.app.Application
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.Prebidder
import com.drabenex.ads.prebid.domain.RawBid
import com.drabenex.ads.prebidders.richaudience.deviceinfo.AdvertisingIdRetriever
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.getValue
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.mediation.richaudience.domain.Request
import com.drabenex.xmediator.mediation.richaudience.domain.entities.ConsentString
import com.drabenex.xmediator.mediation.richaudience.domain.repositories.BiddingRepository
import com.drabenex.xmediator.mediation.richaudience.infrastructure.api.DefaultBiddingRepository
import com.drabenex.xmediator.mediation.richaudience.infrastructure.deviceinfo.DefaultRegulationsProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.util.Locale

/**
 * RichAudience prebidders, one per format, bidding on the exchange (its host is
 * HttpApiGatewayFactory.host) with the device's advertising id.
 */
class RaPrebidderFactory(application: Application) {

    /**
     * The fetch starts here, once per factory; every prebidder gets a supplier from this same
     * retriever.
     */
    private val advertisingId = AdvertisingIdRetriever().apply { fetchAdvertisingId(application) }

    fun createBannerPrebidder(): Prebidder = RaPrebidder("ra_ban", "ra_banner_sid", advertisingId.getSupplier())

    fun createInterstitialPrebidder(): Prebidder = RaPrebidder("ra_int", "ra_itt_sid", advertisingId.getSupplier())

    fun createInterstitialVideoPrebidder(): Prebidder = RaPrebidder("ra_int_vid", "ra_itt_video_sid", advertisingId.getSupplier())

    fun createRewardedPrebidder(): Prebidder = RaPrebidder("ra_rew_vid", "ra_video_sid", advertisingId.getSupplier())
}

/**
 * Bids on the ad space's RichAudience slot; the bid's CPM goes on the ad request as "ra_cpm". No
 * consent is known here, so none is sent. Without an exchange host, or without a bid, there is no
 * bid.
 */
internal class RaPrebidder(
    override val id: String,
    private val slotIdKey: String,
    private val idfa: () -> String,
    repository: () -> BiddingRepository = ::DefaultBiddingRepository
) : Prebidder {

    /**
     * Built on the first bid request, not when the prebidder is created.
     */
    private val repository by lazy(repository)
    private val regulations = DefaultRegulationsProvider(ConsentString("", "")).getRegulations(ConsentConfiguration(null, null, null))

    override fun isEnabledFor(configuration: PrebidConfiguration) = configuration.extras[slotIdKey] != null

    override fun requestBid(prebidConfiguration: PrebidConfiguration, callback: (RawBid?) -> Unit) {
        // Throws if the slot id is missing or is not a String; idfa is read now, for each request.
        val request = Request(BidSlot(prebidConfiguration.extras[slotIdKey] as String), idfa(), regulations)
        // A new MainScope for each request, so the repository call and the callback run on
        // Dispatchers.Main.
        MainScope().launch {
            // Only an IllegalStateException becomes no bid; any other exception escapes the
            // coroutine.
            val bid = try {
                repository.getBid(request).getValue()
            } catch (e: IllegalStateException) {
                null
            }
            callback(bid?.let {
                // ra_cpm is rounded to two decimals with a dot, e.g. 1.234 gives "1.23", while cpm
                // keeps the full value through its string form.
                RawBid(id, mapOf("ra_cpm" to "%.2f".format(Locale.US, it.cpm)), BigDecimal(it.cpm.toString()))
            })
        }
    }
}
