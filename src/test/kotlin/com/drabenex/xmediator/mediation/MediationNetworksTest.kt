/*
 * Tests each network one layer below the public SDK. CachingMediationNetworkWrapperProvider
 * resolves a wrapper by class name, initIfRequired starts it with InitPartner params, and the
 * wrapper then creates rewarded and banner adapters. The adapters load and show with listeners
 * that append to events. await runs suspend calls on the IO dispatcher while it drains the
 * Robolectric main looper, where the network SDKs post their callbacks. idle() drains the looper
 * after each direct load or show. Each test initialises first, then loads and shows, then asserts
 * the whole event list.
 */
package com.drabenex.xmediator.mediation

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.mediation.criteo.XMediatorCriteoMediationNetwork
import com.drabenex.xmediator.mediation.hyprmx.XMediatorHyprMXMediationNetwork
import com.drabenex.xmediator.mediation.ogury.XMediatorOguryMediationNetwork
import com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork
import com.drabenex.xmediator.mediation.vungle.XMediatorVungleMediationNetwork
import com.vungle.warren.Vungle
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The order of a rewarded ad that loads and is shown once. Tests compare whole lists, so an extra,
 * missing or reordered event fails them.
 */
private val shown = listOf("loaded", "showed", "impression", "reward", "dismissed")

/**
 * Each network is created by class name and initialised through its wrapper, as the SDK does,
 * then its adapters load and show on the network's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MediationNetworksTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // The test holds the activity strongly in a field, so this weak reference stays set for the
    // whole test.
    private val activityReference = WeakReference(activity)
    // Filled only by loadListener, showListener and the reward lambda.
    private val events = mutableListOf<String>()
    // Every wrapper in these tests comes from this provider, which is built with consent given
    // where GDPR applies.
    private val wrappers = CachingMediationNetworkWrapperProvider(
        StatsRepository(),
        CMPEnrichedConsentRepository(ConsentInformation(gdprApplies = true, hasConsent = true)),
        TimeProvider.system
    )

    @Test
    fun hyprMXInitialisesThenItsFullscreenAdAndBannerLoadAndShow() {
        // distributor_id is the init key and placement_id the load key, the same keys
        // MediationParamsTest requires for HyprMX.
        val hyprMX = initialized(XMediatorHyprMXMediationNetwork::class.java, mapOf("distributor_id" to "distributor-1"))

        showFullscreenAndBanner(hyprMX, mapOf("placement_id" to "placement-1"))
    }

    @Test
    fun unityInitialisesThenItsFullscreenAdAndBannerLoadAndShow() {
        val unity = initialized(XMediatorUnityMediationNetwork::class.java, mapOf("game_id" to "game-1", "test" to "true"))

        showFullscreenAndBanner(unity, mapOf("placement_id" to "placement-1"))
    }

    @Test
    fun vungleInitialisesThenItsAdsShowAndItsServerBidderGivesTheBuyerUid() {
        // After its ads show, the same wrapper's network is cast to ServerBidderNetwork to get a
        // banner server bidder.
        val vungle = initialized(XMediatorVungleMediationNetwork::class.java, mapOf("app_id" to "app-1"))

        showFullscreenAndBanner(vungle, mapOf("placement_id" to "placement-1"))
        val bidder = ((vungle.initializableNetwork as ServerBidderNetwork).createBannerServerBidderAdapter() as Either.Success).value
        val params = (await { bidder.getServerParams() } as Either.Success).value.params
        // The bidder's server params must be exactly one entry, buyer_uid, equal to Vungle's bid
        // token for this activity.
        assertEquals(mapOf("buyer_uid" to Vungle.getBidToken(activity)), params)
        // This keeps the equality above from passing on two empty tokens.
        assertTrue(params.getValue("buyer_uid").isNotEmpty())
    }

    @Test
    fun oguryInitialisesThenItsRewardedAdLoadsAndShows() {
        val ogury = initialized(XMediatorOguryMediationNetwork::class.java, mapOf("asset_key" to "asset-1"))

        // Only the rewarded ad is exercised, so the expected events are just the fullscreen
        // sequence.
        showFullscreen(ogury, mapOf("ad_unit_id" to "unit-1"))

        assertEquals(shown, events)
    }

    @Test
    fun criteoInitialisesThenBidsWithKeywordsAndCustomTargeting() {
        // init_delay is passed as an Int, which the Map<String, Any> params allow.
        val criteo = initialized(XMediatorCriteoMediationNetwork::class.java, mapOf("app_id" to "publisher-1", "init_delay" to 0))
        val configuration = BidderConfiguration(BidSlot("slot-1"), ConsentConfiguration(null, true, null))

        // The bidder comes from the network as a ClientBidderNetwork. The bid is requested on the
        // client and needs no server params.
        val bidder = (await { (criteo.initializableNetwork as ClientBidderNetwork).createInterstitialBidderAdapter(configuration) } as Either.Success).value
        val bid = (await { bidder.getBids() } as Either.Success).value

        // With an ecpm of 9.6, the keywords carry it as "9.60", two decimals.
        assertEquals(9.6f, bid.ecpm)
        val keywords = bid.localParams.getValue("keywords") as String
        assertTrue(keywords, "crt_cpm:9.60" in keywords && "crt_displayurl:criteo-stand-in://display/slot-1" in keywords)
        val targeting = bid.localParams.getValue("custom_targeting") as Map<*, *>
        // In custom targeting the display URL is percent-encoded: "://" becomes "%3A%2F%2F". In
        // keywords it stays raw.
        assertEquals("criteo-stand-in%3A%2F%2Fdisplay%2Fslot-1", targeting["crt_displayurl"])
        // adm wraps the raw display URL in a script tag.
        assertEquals("<script src=\"criteo-stand-in://display/slot-1\"></script>", targeting["adm"])
    }

    private fun initialized(network: Class<*>, params: Map<String, Any>): MediationNetworkWrapper {
        // The wrapper is looked up by the fully qualified class name, and the partner is named by
        // the simple name.
        val wrapper = (wrappers.get(network.name) as Either.Success).value
        // Init must give Success(Unit). A failure stops the test here with the error shown in the
        // assertion.
        assertEquals(Either.Success(Unit), await { wrapper.initIfRequired(InitPartner(network.simpleName, params), activity.application, activityReference) })
        return wrapper
    }

    // The banner uses the same params as the fullscreen ad, so its expected events come after the
    // five fullscreen ones.
    private fun showFullscreenAndBanner(wrapper: MediationNetworkWrapper, params: Map<String, Any>) {
        showFullscreen(wrapper, params)
        val banner = (await { wrapper.createBannerAdapter(Banner.Size.BANNER, params, activity.application, activityReference) } as Either.Success).value
        // Both listeners are set before load(), so no posted callback is missed.
        banner.loadListener = loadListener
        banner.showListener = showListener
        banner.load()
        idle()
        // Attaching the banner's view lets it report its impression. The idle() after it runs that
        // callback.
        activity.setContentView(banner.view)
        idle()

        assertEquals(shown + listOf("loaded", "impression"), events)
    }

    private fun showFullscreen(wrapper: MediationNetworkWrapper, params: Map<String, Any>) {
        val ad = (await { wrapper.createRewardedAdapter(params, activity.application, activityReference) } as Either.Success).value
        ad.loadListener = loadListener
        ad.load()
        idle()
        // The reward listener is set after load but before show, because the reward arrives during
        // the show.
        ad.rewardListener = RewardListener { events += "reward" }
        ad.show(activity, showListener)
        idle()
    }

    /**
     * Runs the block off the main thread while the main looper, where the SDKs answer, runs.
     */
    private fun <T> await(block: suspend () -> T): T {
        // Runs on IO so the block can suspend on main-looper callbacks while this thread keeps
        // draining that looper.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        // Queued main-looper tasks run when idle() is called here. The loop repeats every 5 ms
        // until the block is done.
        while (!result.isCompleted) {
            idle()
            Thread.sleep(5)
        }
        // The block has finished, so this returns at once and rethrows any exception the block
        // threw.
        return runBlocking { result.await() }
    }

    // Runs every task currently queued on Robolectric's main looper.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val loadListener = object : LoadableListener {
        override fun onLoaded(creativeId: String?) { events += "loaded" }
        // Failures are recorded with their error, so a failing list assertion shows the reason.
        override fun onFailedToLoad(error: AdapterLoadError) { events += "failed to load: $error" }
    }

    private val showListener = object : AdapterShowListener {
        override fun onShowed() { events += "showed" }
        override fun onNetworkImpression() { events += "impression" }
        override fun onClicked() { events += "clicked" }
        override fun onDismissed() { events += "dismissed" }
        override fun onFailedToShow(error: AdapterShowError) { events += "failed to show: $error" }
    }
}
