/*
 * Runs UnityAdapter under Robolectric against a MockWebServer that serves tags and a metrics
 * config with publishing off. What reaches the Unity-side tracking hook, the event callback and
 * the initialization callback goes into synchronized lists and a volatile field. The initialize
 * helper is the shared setup: it sets UnityContext.environment, provides one space and blocks
 * until the init callback arrives, and tearDown resets the environment. One test loads and shows
 * an interstitial through the test screen, then checks events and tracked properties. The other
 * checks where the banner container sits and that hide empties it.
 */
package com.drabenex.ads.unity

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.testserver.R
import com.drabenex.ads.testserver.TestFullscreenActivity
import com.drabenex.builder.answering
import com.drabenex.xads.domain.Environment
import com.drabenex.xads.mediation.idleMainLooper
import com.drabenex.xads.waitUntil
import java.time.Duration
import java.util.Collections
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnityAdapterTest {
    private val server = MockWebServer()
    private val tracked = Collections.synchronizedList(mutableListOf<Pair<String, String>>())
    private val events = Collections.synchronizedList(mutableListOf<AdSpaceEventType>())
    @Volatile
    private var initialized: String? = null

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun tearDown() {
        server.shutdown()
        UnityContext.environment = null
    }

    @Test
    fun `initialize calls Unity back with the toggles and a provided interstitial loads and shows with events reaching Unity`() {
        val space = initialize { UnityAdapter.provideInterstitial("level_end", "test", "itt-unit") }
        // The toggles served at /tags come back to Unity as a JSON array.
        assertEquals("""["capping_disabled"]""", initialized)

        // The load's tracking properties (placement) and the show's (level) are both expected in
        // the interstitial_show payload.
        space.load(supplying("""{"placement": "menu"}"""))
        idleMainLooper()
        assertTrue(space.isAvailable())
        space.show(supplying("""{"level": 3}"""))
        // Reads started intents until the test fullscreen screen appears, then builds that
        // activity from the same intent so its close button can be clicked.
        val launch = generateSequence { shadowOf(activity).nextStartedActivity }
            .first { it.component?.className == TestFullscreenActivity::class.java.name }
        val screen = Robolectric.buildActivity(TestFullscreenActivity::class.java, launch).setup().get()
        screen.findViewById<View>(R.id.close_button)!!.performClick()
        // Advances the screen's looper by one second so work posted after the close can run.
        shadowOf(screen.mainLooper).idleFor(Duration.ofSeconds(1))

        waitUntil { events.contains(AdSpaceEventType.COMPLETED) }
        assertTrue(events.containsAll(listOf(AdSpaceEventType.LOADED, AdSpaceEventType.SHOW, AdSpaceEventType.IMPRESSION)))
        waitUntil { tracked.any { it.first == "interstitial_show" } }
        val show = tracked.first { it.first == "interstitial_show" }.second
        assertTrue(show, show.contains("\"placement\":\"menu\"") && show.contains("\"level\":3"))
        assertTrue(tracked.any { it.first == "xads_initialized" })
    }

    @Test
    fun `a provided banner shows in its own container over the content, and hide disposes it`() {
        val space = initialize { UnityAdapter.provideBanner("footer", "test", "ban-unit", "top") }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The banner's FrameLayout is the first child of the last view added to the content root,
        // and provideBanner's top position is expected as Gravity.TOP.
        val container = (content.getChildAt(content.childCount - 1) as ViewGroup).getChildAt(0) as FrameLayout
        assertEquals(Gravity.TOP, (container.layoutParams as FrameLayout.LayoutParams).gravity)

        space.load(supplying("{}"))
        space.show(supplying("{}"))
        idleMainLooper()
        // After show the container is visible and holds one ad view; after hide it is gone and
        // empty.
        assertEquals(View.VISIBLE to 1, container.visibility to container.childCount)

        space.hide()
        idleMainLooper()
        assertEquals(View.GONE to 0, container.visibility to container.childCount)
    }

    /**
     * Initializes the adapter against [server], provides a space, and waits for Unity's callback.
     * The ad manager answers 404, so the spaces that Unity provided are the configuration.
     */
    private fun initialize(provide: () -> UnitySpace): UnitySpace {
        // The metrics config disables publishing and uses 60-second intervals.
        server.dispatcher = answering(
            "/tags" to """{"toggles": ["capping_disabled"]}""",
            "/metrics/config" to """{"processorConfig": {"batchSize": 10, "publishIntervalInMillis": 60000,
                "processIntervalInMillis": 60000, "publishConfig": {"enabled": false}}}"""
        )
        UnityContext.environment = Environment.Proxy(server.url("/").toString())
        // The host supplier gets the server root without its trailing slash.
        UnityAdapter.initialize(
            activity, "game-1", "", false, "", "",
            object : ExternalUnityTrackingService {
                override fun setUserProperties(properties: String) {}

                override fun track(name: String, properties: String) {
                    tracked += name to properties
                }
            },
            null,
            supplying("user-1"),
            supplying(server.url("/").toString().removeSuffix("/")),
            supplying("""["vip"]"""),
            object : UnityInitializationCallback {
                override fun initialized(json: String) {
                    initialized = json
                }
            }
        )
        val space = provide()
        // The listener is registered before the tests call load, so every event of the space is
        // recorded.
        space.onEvent(object : UnityEventsCallback {
            override fun notifyCallback(event: AdSpaceEvent) {
                events += event.type
            }
        })
        waitUntil { initialized != null }
        return space
    }

    /**
     * One object implements all four supplier interfaces, each returning the same fixed string.
     */
    private fun supplying(value: String) =
        object : UnityHostSupplier, UnityUserIdSupplier, UnityTagsSupplier, UnityTrackingPropertiesSupplier {
            override fun supply() = value
        }
}
