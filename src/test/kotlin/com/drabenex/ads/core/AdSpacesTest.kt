/*
 * Drives ad spaces end to end through AdsModule, with TestServerSupport as the only server. Its
 * fullscreen ads open TestFullscreenActivity, and its banners add a view to the target. Each test
 * configures the module with three named spaces and the capping rules held in the rules field. It
 * then records two sequences: event types via an observer on the space, and tracked events via the
 * fake tracking service. Toggles come from XTags, reset by setUp before each test. Capping counts
 * persist in the "capping" SharedPreferences across shows within a test.
 */
package com.drabenex.ads.core

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.drabenex.ads.core.capping.infrastructure.SharedPreferencesStore
import com.drabenex.ads.core.config.AdsModule
import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdSpaceEventType.COMPLETED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.FAILED_SHOW
import com.drabenex.ads.core.space.domain.AdSpaceEventType.HIDDEN
import com.drabenex.ads.core.space.domain.AdSpaceEventType.IMPRESSION
import com.drabenex.ads.core.space.domain.AdSpaceEventType.INTENTION_SHOW
import com.drabenex.ads.core.space.domain.AdSpaceEventType.LOADED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.REQUESTED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.SHOW
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.core.space.domain.tracking.UserProperties
import com.drabenex.ads.core.utils.Observer
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.ads.manager.domain.AdSpaceConfigurationsRepository
import com.drabenex.ads.manager.domain.AdSpaceType
import com.drabenex.ads.manager.domain.CappingRule
import com.drabenex.ads.manager.domain.CappingRulesRepository
import com.drabenex.ads.testserver.R
import com.drabenex.ads.testserver.TestFullscreenActivity
import com.drabenex.ads.testserver.TestServerSupport
import com.drabenex.tags.XTags
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdSpacesTest {

    /**
     * Every event tracked by the module or the test server, in call order; several tests index
     * into it.
     */
    private val tracked = mutableListOf<TrackedEvent>()
    private val trackingService = object : ExternalTrackingService {
        override fun track(event: TrackedEvent) {
            tracked += event
        }

        override fun setUserProperties(properties: UserProperties) {}
    }
    /**
     * findBy below matches on name only, so each name must be unique here.
     */
    private val spaces = listOf(
        AdSpaceConfiguration("level_end", "test", "itt-unit", "interstitial"),
        AdSpaceConfiguration("bonus", "test", "rwd-unit", "rewarded"),
        AdSpaceConfiguration("footer", "test", "ban-unit", "banner")
    )
    /**
     * findAll returns whatever this holds when asked; tests assign it before configure.
     */
    private var rules = emptyList<CappingRule>()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val module = AdsModule(
        SharedPreferencesStore(activity.getSharedPreferences("capping", Context.MODE_PRIVATE)),
        externalTrackingService = trackingService,
        toggleService = CoreDI.toggleService()
    )

    /**
     * With no arguments the toggle set is empty, so only a test that calls setToggles itself
     * enables one.
     */
    @Before
    fun setUp() = setToggles()

    @Test
    fun fullscreenSpaceShowsOnTheTestScreenAndTracksEachEventInOrder() {
        configure()
        val space = fullscreen("level_end")
        val observed = observe(space)

        space.preload()
        assertNotNull(showAndClose(space))

        // The fullscreen order, ending with HIDDEN and then COMPLETED after the close button is
        // pressed.
        val expected = listOf(REQUESTED, LOADED, INTENTION_SHOW, SHOW, IMPRESSION, HIDDEN, COMPLETED)
        assertEquals(expected, observed)
        // Only interstitial_ events are compared, so other tracked names do not disturb the
        // expected order.
        val adEvents = tracked.filter { it.name.startsWith("interstitial_") }
        assertEquals(
            listOf("request", "load", "intention_show", "show", "impression", "hidden", "close").map { "interstitial_$it" },
            adEvents.map { it.name }
        )
        // The last event carries the space name, the adunit_id, and the custom "placement"
        // property from the target config.
        assertEquals("level_end", adEvents.last().properties["space"])
        assertEquals("menu", adEvents.last().properties["placement"])
        assertEquals("itt-unit", adEvents.last().properties["adunit_id"])
    }

    @Test
    fun cappingRuleBlocksTheSecondShowOfItsTargetAndNotOtherTypes() {
        // amount 1 per 3600 seconds: one interstitial show is allowed in the hour.
        rules = listOf(CappingRule(setOf("interstitial"), setOf("interstitial"), amount = 1, resetPeriod = 3600))
        configure()
        val interstitial = fullscreen("level_end")
        val observed = observe(interstitial)
        interstitial.preload()
        assertNotNull(showAndClose(interstitial))

        interstitial.preload()
        // Capped: no screen is started, so showAndClose returns null and the space's last event is
        // FAILED_SHOW.
        assertNull(showAndClose(interstitial))
        assertEquals(FAILED_SHOW, observed.last())

        // rewarded is not among the rule's targets, so it still shows. The earlier block is
        // expected to have tracked capping_reached with targets "interstitial".
        val rewarded = fullscreen("bonus")
        rewarded.preload()
        assertNotNull(showAndClose(rewarded))
        assertEquals("interstitial", tracked.first { it.name == "capping_reached" }.properties["targets"])
    }

    @Test
    fun cappingDisabledToggleLetsTheSecondShowThrough() {
        // Must come before configure; with capping_disabled set, the same one-per-hour rule does
        // not stop the second show.
        setToggles("capping_disabled")
        rules = listOf(CappingRule(setOf("interstitial"), setOf("interstitial"), amount = 1, resetPeriod = 3600))
        configure()
        val interstitial = fullscreen("level_end")
        interstitial.preload()
        showAndClose(interstitial)

        interstitial.preload()
        assertNotNull(showAndClose(interstitial))
    }

    @Test
    fun bannerSpaceShowsItsViewInTheTargetAndTracksTheLoad() {
        configure()
        // The target is made the activity's content view so the banner has an attached container.
        val target = FrameLayout(activity).also(activity::setContentView)
        val space = embedded("footer", target)
        val observed = observe(space)

        space.preload()
        space.show()
        // Runs posted main-looper work so the load and show callbacks reach the observer before
        // the checks.
        idle()

        // No IMPRESSION is expected in this banner flow.
        assertEquals(listOf(REQUESTED, LOADED, INTENTION_SHOW, SHOW), observed)
        assertEquals(listOf("banner_request", "banner_load", "banner_intention_show", "banner_show"), tracked.map { it.name })
        // tracked[1] is banner_load, which carries the space name.
        assertEquals("footer", tracked[1].properties["space"])
        assertEquals(1, target.childCount)
    }

    @Test
    fun bannerShowBeforeTheModuleIsReadyIsShownOnceItIs() {
        val target = FrameLayout(activity).also(activity::setContentView)
        val space = embedded("footer", target)
        val observed = observe(space)

        // Before configure the show fails at once and nothing is added to the target.
        space.show()
        idle()
        assertEquals(listOf(FAILED_SHOW), observed)
        assertEquals(0, target.childCount)

        configure()
        idle()
        // The pending show resumes with INTENTION_SHOW first, then loads, unlike the
        // preload-then-show order above.
        assertEquals(listOf(FAILED_SHOW, INTENTION_SHOW, REQUESTED, LOADED, SHOW), observed)
        assertSame(target, target.getChildAt(0).parent)
    }

    /**
     * Re-initializes XTags with the given names under the "toggles" key.
     */
    private fun setToggles(vararg toggles: String) = XTags.init(
        XTags.Configuration("app", "1.0", "19.25.0", mapOf("toggles" to toggles.toSet())),
        { "user" },
        { "http://localhost/" },
        OkHttpClient(),
        RuntimeEnvironment.getApplication()
    )

    private fun configure() = module.configure(
        context = activity,
        adSpaceConfigurationsRepository = object : AdSpaceConfigurationsRepository {
            // The requested type is ignored here.
            override fun findBy(adSpaceName: String, adSpaceType: AdSpaceType) = spaces.firstOrNull { it.name == adSpaceName }
        },
        cappingRulesRepository = object : CappingRulesRepository {
            override fun findAll() = rules
        },
        supportedServers = listOf(TestServerSupport(trackingService))
    )

    private fun fullscreen(name: String) = module.adProvider.fullscreen(
        FullscreenAdTargetConfig(activity, CustomTrackingProperties.from("placement" to "menu"), activity), name
    )

    private fun embedded(name: String, target: FrameLayout) = module.adProvider.embedded(
        EmbeddedAdTargetConfig(activity, target, CustomTrackingProperties.from("placement" to "menu"), activity), name
    )

    /**
     * Returns a list that fills with event types as the space notifies, so assertions read it
     * afterwards.
     */
    private fun observe(space: AdSpace) = mutableListOf<AdSpaceEventType>().also { observed ->
        space.addObserver(object : Observer<AdSpaceEvent> {
            override fun notify(event: AdSpaceEvent) {
                observed += event.type
            }
        })
    }

    /**
     * Shows the space and presses close on the test screen it opened; null if it opened none.
     */
    private fun showAndClose(space: AdSpace): TestFullscreenActivity? {
        space.show()
        // nextStartedActivity consumes the started intent; null means this show opened no screen,
        // as when capping blocks it.
        val intent = shadowOf(activity).nextStartedActivity ?: return null
        val screen = Robolectric.buildActivity(TestFullscreenActivity::class.java, intent).setup().get()
        // Closing the test screen is what produces HIDDEN and COMPLETED.
        screen.findViewById<View>(R.id.close_button)!!.performClick()
        // Runs main-looper tasks due within one second, including delayed ones, so the close
        // reaches the observers before returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return screen
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
