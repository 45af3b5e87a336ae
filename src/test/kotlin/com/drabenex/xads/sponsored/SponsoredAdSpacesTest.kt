/*
 * Runs sponsored ad spaces from the ad provider against one MockWebServer. The server answers
 * /v2/ads with a list built from spaces and /metrics/config with a configuration that has
 * publishing switched off. setUp sets the toggles through XTags, initializes and starts
 * AdManagerAPI on that server, and registers TestMediator. Each test gets a space from AdsModule's
 * adProvider and records its AdSpaceEvents with observe. It then drives the space with preload,
 * show and dispose, advancing the paused main looper's clock by set amounts. The last test also
 * runs XAds.initialize with refactor toggles, so the rewarded and survey spaces become available.
 */
package com.drabenex.xads.sponsored

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.drabenex.ads.AdManagerAPI
import com.drabenex.ads.AppConfiguration
import com.drabenex.ads.UserIdSupplier
import com.drabenex.ads.UserInfoSupplier
import com.drabenex.ads.core.capping.infrastructure.SharedPreferencesStore
import com.drabenex.ads.core.config.AdsModule
import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType.COMPLETED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.FAILED_SHOW
import com.drabenex.ads.core.space.domain.AdSpaceEventType.IMPRESSION
import com.drabenex.ads.core.space.domain.AdSpaceEventType.INTENTION_SHOW
import com.drabenex.ads.core.space.domain.AdSpaceEventType.LOADED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.REQUESTED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.SHOW
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.core.space.domain.tracking.UserProperties
import com.drabenex.ads.core.utils.Observer
import com.drabenex.builder.answering
import com.drabenex.ads.manager.AdManagerConfigurationsDefault
import com.drabenex.ads.manager.HostSupplier
import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.tags.XTags
import com.drabenex.xads.XAds
import com.drabenex.xads.domain.Environment
import com.drabenex.xads.infrastructure.MediationActivity
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.R
import com.drabenex.xads.mediation.infrastructure.mediators.test.TestActivity
import com.drabenex.xads.mediation.infrastructure.mediators.test.TestMediator
import com.drabenex.xads.sponsored.delivery.BannerView
import com.drabenex.xads.waitUntil
import com.pollfish.Pollfish
import com.pollfish.builder.Params
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Spaces from the ad provider that the toggles hand to XAds, served by the test mediator (the survey
 * by the Pollfish stand-in).
 */
@RunWith(RobolectricTestRunner::class)
class SponsoredAdSpacesTest {

    /**
     * Maps each space name to its ad type.
     */
    private val spaces = mapOf(
        "footer" to "banner", "level_end" to "interstitial", "pause_menu" to "interstitial",
        "game_over" to "interstitial", "bonus" to "rewarded", "poll" to "survey"
    )
    /**
     * Each space becomes one entry. For example, "footer" gives {"name": "footer", "server":
     * "test", "id": "footer-unit", "type": "banner", "extras": {}}. Only "poll" names the server
     * "pollfish_offerwall".
     */
    private val server = MockWebServer().apply {
        dispatcher = answering(
            "/v2/ads" to spaces.entries.joinToString(",", "{\"adSpaceConfigurations\": [", "]}") {
                """{"name": "${it.key}", "server": "${if (it.key == "poll") "pollfish_offerwall" else "test"}", "id": "${it.key}-unit", "type": "${it.value}", "extras": {}}"""
            },
            "/metrics/config" to """{"processorConfig": {"batchSize": 10, "publishIntervalInMillis": 60000,
                "processIntervalInMillis": 60000, "publishConfig": {"enabled": false}}}"""
        )
    }
    /**
     * The controller is kept so a test can pause and resume the host activity.
     */
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * Capping state goes to the "capping" preferences, and tracked events are dropped.
     */
    private val adProvider = AdsModule(
        SharedPreferencesStore(activity.getSharedPreferences("capping", Context.MODE_PRIVATE)),
        object : ExternalTrackingService {
            override fun track(event: TrackedEvent) {}
            override fun setUserProperties(properties: UserProperties) {}
        },
        toggleService = CoreDI.toggleService()
    ).adProvider

    @Before
    fun setUp() = runBlocking {
        server.start()
        // Sets the refactor toggle, the footer banner toggle and one sq_itt_enabled_ toggle per
        // space name, such as "sq_itt_enabled_level_end".
        setToggles(setOf("sq_refactor_enabled", "sq_ban_enabled_footer") + spaces.keys.map { "sq_itt_enabled_$it" })
        AdManagerAPI.init(
            RuntimeEnvironment.getApplication(),
            object : UserInfoSupplier {
                override val eterAgent = "agent"
                override val tags = emptySet<String>()
            },
            AppConfiguration(appId = "app", isTablet = false),
            object : UserIdSupplier {
                override fun getUserId() = "user"
            },
            object : HostSupplier {
                override fun getHost() = server.url("/").toString()
            },
            OkHttpClient(),
            object : AdManagerConfigurationsDefault {
                override fun get(isTablet: Boolean) = AdManagerConfiguration(60, emptyList(), emptyList())
            }
        )
        // start comes after init, which gives it the host and configurations.
        AdManagerAPI.start()
        // Only TestMediator is registered here; init suspends, hence the runBlocking.
        MediationAPI.init(listOf(TestMediator()))
    }

    /**
     * A survey preloaded here would stay loaded in the Pollfish stand-in for the tests that follow.
     */
    @After
    fun tearDown() {
        server.shutdown()
        Pollfish.initWith(activity, Params.Builder("").build())
    }

    @Test
    fun sponsoredBannerLoadsIntoItsContainer() {
        // The container is the content view, so the banner view is attached to a window.
        val target = FrameLayout(activity).also(activity::setContentView)
        val space = adProvider.embedded(
            EmbeddedAdTargetConfig(activity, target, CustomTrackingProperties.emptyTrackingProperties, activity), "footer"
        )
        val observed = observe(space)

        space.preload()
        // Half a second of looper time lets the banner load and report its impression.
        idleFor(500)

        // A preload alone gives an impression, because the banner is already in its container.
        assertEquals(listOf(REQUESTED, LOADED, IMPRESSION), observed.map { it.type })
        assertEquals("footer-unit", observed.last().adConfig.id)
        assertEquals(AdStatus.AVAILABLE, space.status())
        // The space adds one BannerView as the container's first child, and that view holds one
        // child.
        val bannerView = target.getChildAt(0) as BannerView
        assertEquals(1, bannerView.childCount)
        // Showing a loaded banner reports INTENTION_SHOW and SHOW straight away.
        space.show()
        assertEquals(listOf(INTENTION_SHOW, SHOW), observed.drop(3).map { it.type })

        // After dispose, show reuses the same BannerView and loads again, reporting its impression
        // after SHOW.
        space.dispose()
        space.show()
        assertEquals(bannerView, target.getChildAt(0))
        idleFor(500)
        assertEquals(listOf(INTENTION_SHOW, REQUESTED, LOADED, SHOW, IMPRESSION), observed.drop(5).map { it.type })
    }

    @Test
    fun sponsoredInterstitialShownByItsObserverOnLoadShowsTheTestScreenAndReloadsAfterTheClose() {
        val space = fullscreen("level_end")
        var shows = 0
        // The shows counter is 0 only once, so the space is shown on the first LOADED and not on
        // the reload after the close.
        val observed = observe(space) { if (it.type == LOADED && shows++ == 0) space.show() }

        space.preload()
        idleFor(100)
        // The test screen that the observer's show started.
        val screen = startedTestActivity()
        screen.findViewById<View>(R.id.close_button)!!.performClick()
        idleFor(1000)

        // The final LOADED is the reload that follows the close.
        assertEquals(listOf(LOADED, INTENTION_SHOW, IMPRESSION, COMPLETED, LOADED), observed.map { it.type })
        assertEquals(AdStatus.AVAILABLE, space.status())
        assertEquals("level_end-unit", observed.last().adConfig.id)
    }

    @Test
    fun showBeforeLoadFailsAsNotRequested() {
        val space = fullscreen("pause_menu")
        val observed = observe(space)

        // No preload happened; idleFor(0) runs only the tasks that are already due.
        space.show()
        idleFor(0)

        assertEquals(listOf(INTENTION_SHOW, FAILED_SHOW), observed.map { it.type })
        // The failure's reason is "not_requested", and no screen was started.
        assertEquals("not_requested", observed.last().extraTrackingProperties.get()["reason"])
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun pauseAndResumeWithoutACloseForceTheCloseAfterTwoSeconds() {
        val space = fullscreen("game_over")
        val observed = observe(space)
        space.preload()
        space.show()
        startedTestActivity()

        // The host activity is paused and resumed while the test screen stays open and is never
        // closed.
        controller.pause().resume()
        idleFor(1900)
        // At 1.9 s nothing is completed yet.
        assertTrue(observed.none { it.type == COMPLETED })
        idleFor(100)

        // At 2 s the close is forced and COMPLETED carries error 1. A reload follows, so LOADED is
        // the last event.
        assertEquals(1, observed.single { it.type == COMPLETED }.extraTrackingProperties.get()["error"])
        assertEquals(LOADED, observed.last().type)
    }

    @Test
    fun rewardedAndSurveySpacesAreServedFromThePreloaderUnderTheirRefactorToggles() {
        // setToggles initializes XTags again with only the two refactor toggles.
        setToggles(setOf("rewarded_refactor_enabled", "pollfish_refactor_enabled"))
        val init = MainScope().launch {
            // Both hosts point at the same server, which answers both /v2/ads and /metrics/config.
            XAds.initialize(
                activity, Environment.Custom(server.url("/").toString(), server.url("/").toString()), "app", "key",
                "1.0", false, "user", "user", emptySet(), "agent", object : com.drabenex.xads.domain.ExternalTrackingService {
                    override fun setUserProperties(userProperties: com.drabenex.ads.metrics.UserProperties) {}
                    override fun track(event: com.drabenex.xads.domain.TrackedEvent) {}
                }, null, false
            )
        }
        waitUntil { init.isCompleted }
        val space = fullscreen("bonus")
        val observed = observe(space)
        // fullscreen("poll") builds a new space on each check, so only the bonus space carries the
        // observer.
        waitUntil { space.status() == AdStatus.AVAILABLE && fullscreen("poll").status() == AdStatus.AVAILABLE }

        space.show()
        startedTestActivity().findViewById<View>(R.id.close_button)!!.performClick()
        idleFor(1000)

        // No LOADED is recorded even though the observer was added before the wait. The space
        // became available without reporting a load to it.
        assertEquals(listOf(INTENTION_SHOW, IMPRESSION, COMPLETED), observed.map { it.type })
        assertEquals("rewarded", observed.last().adConfig.type)
    }

    /**
     * Each call runs XTags.init again with the given set as the "toggles" category.
     */
    private fun setToggles(toggles: Set<String>) = XTags.init(
        XTags.Configuration("app", "1.0", "19.25.0", mapOf("toggles" to toggles)),
        { "user" }, { server.url("/").toString() }, OkHttpClient(), RuntimeEnvironment.getApplication()
    )

    /**
     * Every call builds a new space for the given name.
     */
    private fun fullscreen(name: String) = adProvider.fullscreen(
        FullscreenAdTargetConfig(activity, CustomTrackingProperties.emptyTrackingProperties, activity), name
    )

    /**
     * Records the space's events; as a host does, it reads the space's status on each, then acts.
     */
    private fun observe(space: AdSpace, then: (AdSpaceEvent) -> Unit = {}) = mutableListOf<AdSpaceEvent>().also { observed ->
        space.addObserver(object : Observer<AdSpaceEvent> {
            override fun notify(event: AdSpaceEvent) {
                space.status()
                observed += event
                then(event)
            }
        })
    }

    /**
     * The test screen that the activity started last; the mediation activity of an XAds start is
     * passed over.
     */
    private fun startedTestActivity(): TestActivity {
        // Takes started intents off the shadow's queue until one is not MediationActivity. If the
        // queue runs out, the sequence ends and first throws NoSuchElementException.
        val intent = generateSequence { shadowOf(activity).nextStartedActivity }
            .first { it.component?.className != MediationActivity::class.java.name }
        assertEquals(TestActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(TestActivity::class.java, intent).setup().get()
    }

    /**
     * Advances the main looper clock by millis, running every task that falls due in that time.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
