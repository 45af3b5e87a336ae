/*
 * Exercises PrebidService with FakePrebidder doubles, the aps tag-to-cpm helpers, and the aps and
 * ra bidders under Robolectric. getBids is expected to ask only enabled prebidders and to report
 * each result in list order as a SuccessBid or a FailureBid. maxCpm is expected from the successes
 * that have a cpm, and PrebidStatsFactory turns the results into tracking properties. The aps
 * video test idles the main looper to get its callback. The ra test points
 * HttpApiGatewayFactory.host at a MockWebServer and polls for the answer.
 */
package com.drabenex.ads.prebid

import android.os.Looper
import com.drabenex.ads.prebid.domain.FailureBid
import com.drabenex.ads.prebid.domain.RawBid
import com.drabenex.ads.prebid.domain.SuccessBid
import com.drabenex.ads.prebidders.aps.ApsDfpConfiguration
import com.drabenex.ads.prebidders.aps.ApsInitializer
import com.drabenex.ads.prebidders.aps.ApsPrebidderFactory
import com.drabenex.ads.prebidders.aps.bannerSlotToCpm
import com.drabenex.ads.prebidders.aps.bannerTagToSlot
import com.drabenex.ads.prebidders.aps.interstitialSlotToCpm
import com.drabenex.ads.prebidders.aps.interstitialTagToSlot
import com.drabenex.ads.prebidders.aps.toCpm
import com.drabenex.ads.prebidders.aps.videoTagToSlot
import com.drabenex.ads.prebidders.richaudience.RaPrebidderFactory
import com.drabenex.xmediator.mediation.richaudience.infrastructure.api.HttpApiGatewayFactory
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class PrebidTest {

    /**
     * requestBid marks asked and hands the callback to answer, which decides whether the prebidder
     * calls back, with what, or throws.
     */
    private class FakePrebidder(
        override val id: String,
        private val enabled: Boolean = true,
        private val answer: ((RawBid?) -> Unit) -> Unit
    ) : Prebidder {
        var asked = false
        override fun isEnabledFor(configuration: PrebidConfiguration) = enabled
        override fun requestBid(prebidConfiguration: PrebidConfiguration, callback: (RawBid?) -> Unit) {
            asked = true
            answer(callback)
        }
    }

    /**
     * Calls back at once with a bid under id, one key k_<id>, and a cpm parsed from the string, or
     * null.
     */
    private fun bid(id: String, cpm: String?) = FakePrebidder(id) { it(RawBid(id, mapOf("k_$id" to "v"), cpm?.let(::BigDecimal))) }

    @Test
    fun timeoutsAndFailuresGiveFailureBidsAndTheMaxCpmComesFromTheSuccesses() = runBlocking {
        val disabled = FakePrebidder("off", enabled = false) { it(null) }
        // With a 50 ms timeout, silent never calls back and must end as a timeout. empty (a null
        // bid) and broken (which throws) fail without a timeout.
        val service = PrebidService(
            listOf(
                bid("low", "1.20"), bid("high", "2.50"), bid("no_cpm", null), disabled,
                FakePrebidder("empty") { it(null) },
                FakePrebidder("silent") { },
                FakePrebidder("broken") { throw IllegalStateException("Missing slot id") }
            ),
            timeout = 50
        )

        val results = service.getBids(PrebidConfiguration(emptyMap()))

        assertEquals(BigDecimal("2.50"), results.maxCpm)
        // disabled is missing from the results; the others keep the order of the list given to the
        // service.
        assertEquals(listOf("low", "high", "no_cpm", "empty", "silent", "broken"), results.bids.map { it.prebidderId })
        assertEquals(mapOf("k_high" to "v"), (results.bids[1] as SuccessBid).bidDictionary)
        // The failure bids of empty, silent and broken; only silent is a timeout.
        assertEquals(
            listOf(false, true, false),
            results.bids.drop(3).map { (it as FailureBid).timeout }
        )
        assertEquals(false, disabled.asked)
        // Stats are keyed by prebidder id, so silent's timeout appears as silent_prebid_timeout
        // next to the overall max_prebid_cpm.
        val stats = PrebidStatsFactory().buildPrebidProperties(results)
        assertEquals(true, stats["silent_prebid_timeout"])
        assertEquals(BigDecimal("2.50"), stats["max_prebid_cpm"])
    }

    @Test
    fun apsPricePointsComeFirstThenTheSlotBucketOfTheFormatSize() {
        // toCpm resolves price-point tags, with or without the v_ prefix. A slot tag gives null
        // there, so it goes through its format's tag-to-slot and slot-to-cpm helpers. Those
        // helpers give null for a tag outside that format, as the banner tag for interstitial and
        // the video tag show.
        assertEquals(BigDecimal("1"), "pp3".toCpm())
        assertEquals(BigDecimal("2.5"), "v_pp4".toCpm())
        assertNull("o320x50p7".toCpm())
        assertEquals(BigDecimal("0.70"), "o320x50p7".bannerTagToSlot()?.bannerSlotToCpm())
        assertEquals(BigDecimal("1.50"), "o480x320p3".interstitialTagToSlot()?.interstitialSlotToCpm())
        assertNull("o320x50p7".interstitialTagToSlot())
        assertNull("v_o320x480p2".videoTagToSlot())
    }

    @Test
    fun apsVideoBidIsAskedOnItsSlotAndKeyedAsVideo() {
        // The aps bidder is initialized with an app key before any bid is asked.
        ApsInitializer().initialize(ApsDfpConfiguration("aps-key"), RuntimeEnvironment.getApplication(), false)
        val rewarded = ApsPrebidderFactory().createRewardedPrebidder()
        val configuration = PrebidConfiguration(mapOf("aps_video_sid" to "video-slot"))
        var raw: RawBid? = null

        // The rewarded prebidder is not enabled by an interstitial slot id; it bids on
        // aps_video_sid.
        assertEquals(false, rewarded.isEnabledFor(PrebidConfiguration(mapOf("aps_itt_sid" to "itt-slot"))))
        rewarded.requestBid(configuration) { raw = it }
        // The bid callback is expected only once the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle()

        val response = raw!!.response
        val slot = response["amznslots_vid"] as String
        assertEquals(null, response["amznslots"])
        assertEquals("vast", response["amzn_format"])
        // The cpm is the number after the last p of the slot, scaled to two decimals by the
        // multiply. The slot before that number must read v_o640x390p, and video bids use the _vid
        // key and the vast format.
        assertEquals(BigDecimal(slot.substringAfterLast("p")).multiply(BigDecimal("1.00")), raw!!.cpm)
        assertEquals("v_o640x390p", slot.substringBeforeLast("p") + "p")
    }

    @Test
    fun richAudienceBidComesFromTheExchangeAtTheHostSetting() {
        // A one-shot exchange that answers a cpm of 1.5 to the first request only.
        val exchange = MockWebServer().apply { enqueue(MockResponse().setBody("""{"cpm": 1.5, "adm": "<div>ad</div>"}""")) }
        // A static setting this test points at the exchange before it creates the bidder.
        HttpApiGatewayFactory.host = exchange.url("/").toString()
        val banner = RaPrebidderFactory(RuntimeEnvironment.getApplication()).createBannerPrebidder()
        var raw: RawBid? = null

        banner.requestBid(PrebidConfiguration(mapOf("ra_banner_sid" to "ra-slot"))) { raw = it }
        // The network call runs off the test thread. This waits up to about 5 seconds, idling the
        // main looper each round so a posted callback can run.
        repeat(500) { if (raw == null) Thread.sleep(10).also { shadowOf(Looper.getMainLooper()).idle() } }

        // Expects the id ra_ban, and the cpm both as BigDecimal 1.5 and as the targeting string
        // 1.50.
        assertEquals(RawBid("ra_ban", mapOf("ra_cpm" to "1.50"), BigDecimal("1.5")), raw)
        // The slot id from ra_banner_sid is expected in the request body as pid.
        assertTrue(exchange.takeRequest().body.readUtf8().contains("\"pid\":\"ra-slot\""))
        exchange.shutdown()
    }
}

