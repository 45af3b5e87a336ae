/*
 * Runs the AdMob and DFP server supports through AdsModule under Robolectric. configure builds a
 * fresh module holding one space and no capping rules, then idles the main looper so setup
 * finishes before the test asks for a space. The DFP tests first initialize the Criteo and, for
 * the interstitial, APS prebidders. They then check that the bids appear as PREBID events and as
 * cpm stats on tracked events. The last test checks that AdMobLeakActivity is started once and
 * that a suspended waiter resumes when it is created.
 */
package com.drabenex.ads.google

import android.content.Context
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.drabenex.ads.core.capping.infrastructure.SharedPreferencesStore
import com.drabenex.ads.core.config.AdsModule
import com.drabenex.ads.core.config.ServerSupport
import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdSpaceEventType.COMPLETED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.HIDDEN
import com.drabenex.ads.core.space.domain.AdSpaceEventType.IMPRESSION
import com.drabenex.ads.core.space.domain.AdSpaceEventType.INTENTION_SHOW
import com.drabenex.ads.core.space.domain.AdSpaceEventType.LOADED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.PREBID
import com.drabenex.ads.core.space.domain.AdSpaceEventType.REQUESTED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.SHOW
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.core.space.domain.tracking.UserProperties
import com.drabenex.ads.core.utils.Observer
import com.drabenex.ads.google.admob.AdMobLeakActivity
import com.drabenex.ads.google.admob.AdmobAdMediatorStatus
import com.drabenex.ads.google.admob.AdmobServerSupport
import com.drabenex.ads.google.dfp.DfpServerSupport
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.ads.manager.domain.AdSpaceConfigurationsRepository
import com.drabenex.ads.manager.domain.AdSpaceType
import com.drabenex.ads.manager.domain.CappingRule
import com.drabenex.ads.manager.domain.CappingRulesRepository
import com.drabenex.ads.metrics.domain.service.AdNetworkState
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebidders.aps.ApsDfpConfiguration
import com.drabenex.ads.prebidders.aps.ApsInitializer
import com.drabenex.ads.prebidders.aps.ApsPrebidderFactory
import com.drabenex.ads.prebidders.criteo.CriteoConfiguration
import com.drabenex.ads.prebidders.criteo.CriteoInitializer
import com.drabenex.ads.prebidders.criteo.CriteoPrebidderFactory
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class GoogleServersTest {

    private val tracked = mutableListOf<TrackedEvent>()
    private val trackingService = object : ExternalTrackingService {
        override fun track(event: TrackedEvent) {
            tracked += event
        }

        override fun setUserProperties(properties: UserProperties) {}
    }
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun admobInterstitialLoadsAndShowsWithTrackedEvents() {
        // Debug mode with adapter initialization disabled; the trailing lambda does nothing.
        val module = configure(
            AdmobServerSupport(trackingService, debug = true, disableAdapterInitialization = true) {},
            AdSpaceConfiguration("level_end", "admob", "admob-itt", "interstitial")
        )
        val space = module.adProvider.fullscreen(target(), "level_end")
        val observed = observe(space)

        space.preload()
        // Idling between preload and show lets the load finish before show is called.
        idle()
        space.show()
        idle()

        assertEquals(listOf(REQUESTED, LOADED, INTENTION_SHOW, SHOW, IMPRESSION, HIDDEN, COMPLETED), observed)
        assertEquals(
            listOf("request", "load", "intention_show", "show", "impression", "hidden", "close").map { "interstitial_$it" },
            tracked.map { it.name }
        )
        // tracked[1] is interstitial_load, which names the network.
        assertEquals("AdMob", tracked[1].properties["network"])
        // After the load, the mediator status reports exactly one network, in READY state.
        assertEquals(AdNetworkState.READY, AdmobAdMediatorStatus().networksStatus.single().state)
    }

    @Test
    fun dfpInterstitialLoadsWithTheBidsOfItsPrebiddersAndTracksTheirStats() {
        val app = activity.application
        // This test passes the slot id as the third argument and the banner test as the second;
        // each matches the criteo_*_sid extra of its space.
        CriteoInitializer().initialize(CriteoConfiguration("criteo-key", emptySet(), setOf("criteo-itt")), app)
        ApsInitializer().initialize(ApsDfpConfiguration("aps-key"), app, false)
        // The same PrebidService is passed for both prebid arguments of DfpServerSupport.
        val prebidService = PrebidService(
            listOf(ApsPrebidderFactory().createInterstitialPrebidder(), CriteoPrebidderFactory().createInterstitialPrebidder())
        )
        val module = configure(
            DfpServerSupport(trackingService, false, prebidService, prebidService),
            AdSpaceConfiguration(
                "level_end", "dfp", "/dfp/itt", "interstitial",
                mapOf("aps_itt_sid" to "aps-itt", "criteo_itt_sid" to "criteo-itt")
            )
        )
        val space = module.adProvider.fullscreen(target(), "level_end")
        val observed = observe(space)
        space.preload()
        idle()

        // PREBID falls between REQUESTED and LOADED.
        assertEquals(listOf(REQUESTED, PREBID, LOADED), observed)
        val stats = tracked.single { it.name == "interstitial_prebid" }.properties
        val criteoCpm = stats["criteo_int_prebid_cpm"] as BigDecimal
        val apsCpm = stats["aps_int_prebid_cpm"] as BigDecimal
        assertEquals(BigDecimal("9.6"), criteoCpm)
        // max_prebid_cpm is expected to be the larger of the two bidders' cpm values.
        assertEquals(maxOf(criteoCpm, apsCpm), stats["max_prebid_cpm"])
        // No bidder timed out, yet the total prebid time is still reported.
        assertTrue(stats.keys.none { it.endsWith("_prebid_timeout") } && "total_prebid_time" in stats)
        val load = tracked.single { it.name == "interstitial_load" }.properties
        // The load event repeats the prebid stats and names the mediator.
        assertEquals(criteoCpm, load["criteo_int_prebid_cpm"])
        assertEquals("dfp", load["mediator"])
    }

    @Test
    fun dfpBannerLoadsWithItsPrebidAndShowsInTheTarget() {
        // Only a banner prebidder is set up here, for the slot id named in the space extras.
        CriteoInitializer().initialize(CriteoConfiguration("criteo-key", setOf("criteo-ban"), emptySet()), activity.application)
        val prebidService = PrebidService(listOf(CriteoPrebidderFactory().createBannerPrebidder()))
        val module = configure(
            DfpServerSupport(trackingService, false, prebidService, prebidService),
            AdSpaceConfiguration("footer", "aps_dfp", "/dfp/ban", "banner", mapOf("criteo_banner_sid" to "criteo-ban"))
        )
        val target = FrameLayout(activity).also(activity::setContentView)
        val space = module.adProvider.embedded(EmbeddedAdTargetConfig(activity, target, CustomTrackingProperties.from(), activity), "footer")
        val observed = observe(space)

        space.preload()
        idle()
        space.show()
        idle()

        // In this banner flow IMPRESSION comes before INTENTION_SHOW and SHOW.
        assertEquals(listOf(REQUESTED, PREBID, LOADED, IMPRESSION, INTENTION_SHOW, SHOW), observed)
        assertEquals(BigDecimal("1.0"), tracked.single { it.name == "banner_load" }.properties["criteo_ban_prebid_cpm"])
        assertEquals(1, target.childCount)
    }

    @Test
    fun leakActivityIsStartedOnceAndWaitedForUntilItIsCreated() {
        var done = false
        MainScope().launch {
            // Suspends until the leak activity exists, so done stays false until then.
            AdMobLeakActivity.createAndWait(activity, trackingService)
            done = true
        }
        // Lets the coroutine run up to its suspension, which starts the leak activity.
        idle()
        AdMobLeakActivity.create(activity, trackingService)
        val intent = shadowOf(activity).nextStartedActivity
        // The later create call started no second activity: only one intent was queued.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals(false, done)

        // Creating the activity from that intent resumes the waiter once the looper is idled.
        val leak = Robolectric.buildActivity(AdMobLeakActivity::class.java, intent).create().get()
        idle()

        assertTrue(done)
        assertTrue(leak.isFinishing)
        // After creating, the leak activity is finishing, and getInstance returns that same
        // instance.
        assertSame(leak, AdMobLeakActivity.getInstance(activity))
    }

    /**
     * A new AdsModule per call, sharing the "capping" preferences and the tracking list.
     */
    private fun configure(server: ServerSupport, space: AdSpaceConfiguration) = AdsModule(
        SharedPreferencesStore(activity.getSharedPreferences("capping", Context.MODE_PRIVATE)),
        externalTrackingService = trackingService,
        toggleService = CoreDI.toggleService()
    ).apply {
        configure(
            context = activity,
            adSpaceConfigurationsRepository = object : AdSpaceConfigurationsRepository {
                override fun findBy(adSpaceName: String, adSpaceType: AdSpaceType) = space.takeIf { it.name == adSpaceName }
            },
            cappingRulesRepository = object : CappingRulesRepository {
                override fun findAll() = emptyList<CappingRule>()
            },
            supportedServers = listOf(server)
        )
        // Setup posts work to the main looper; idling here makes it finish before the test uses
        // the module.
        idle()
    }

    /**
     * Fullscreen target with the custom property placement = menu.
     */
    private fun target() = FullscreenAdTargetConfig(activity, CustomTrackingProperties.from("placement" to "menu"), activity)

    private fun observe(space: AdSpace) = mutableListOf<AdSpaceEventType>().also { observed ->
        space.addObserver(object : Observer<AdSpaceEvent> {
            override fun notify(event: AdSpaceEvent) {
                observed += event.type
            }
        })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
