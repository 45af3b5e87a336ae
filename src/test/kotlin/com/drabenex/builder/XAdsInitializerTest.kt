/*
 * Tests XAdsInitializer.initialize end to end with two MockWebServers. server stands behind the
 * host suppliers, and platform is the host of the environment's proxy. start gives both servers
 * the same answering dispatcher, with the given toggles and ad-space configurations. The tests
 * cover the classic start path with a test space, the servers started for dfp, xmediator and admob
 * spaces, the path taken with xads_init_refactor_enabled on, and a DFP banner carrying a ra bid
 * from the platform host. Requests are read back with non-blocking takeRequest calls, and started
 * activities from the shadow of the host activity. answering, at the end, builds the dispatcher
 * used here and by other tests.
 */
package com.drabenex.builder

import android.content.Intent
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.drabenex.ads.UserIdSupplier
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.core.space.domain.tracking.UserProperties
import com.drabenex.ads.metrics.HostSupplier
import com.drabenex.ads.testserver.TestFullscreenActivity
import com.drabenex.xads.domain.Environment
import com.drabenex.xads.mediation.idleMainLooper
import com.drabenex.xads.waitUntil
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class XAdsInitializerTest {
    private val server = MockWebServer()
    private val platform = MockWebServer()
    /**
     * Every event the initializer passes to the external tracking service, in order.
     */
    private val tracked = mutableListOf<TrackedEvent>()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun tearDown() {
        server.shutdown()
        platform.shutdown()
    }

    @Test
    fun `initialize starts the classic path, calls back, tracks xads_initialized and a test space shows the test screen`() {
        // With no toggles, the tags answer is an empty array; the single space uses the test
        // server.
        val initializer = start(toggles = "", spaces = """{"name": "level_end", "server": "test", "id": "itt-unit", "type": "interstitial", "extras": {}}""")

        // Exactly one xads_initialized is expected per initialize.
        assertEquals(1, tracked.count { it.name == "xads_initialized" })
        val space = initializer.adProvider.fullscreen(
            FullscreenAdTargetConfig(activity, CustomTrackingProperties.from("placement" to "menu"), activity), "level_end"
        )
        space.preload()
        idleMainLooper()
        space.show()
        assertTrue(startedActivities().contains(TestFullscreenActivity::class.java.name))
        assertEquals("level_end", tracked.last { it.name == "interstitial_intention_show" }.properties["space"])
        // With only a test space, the classic path sends nothing to the environment host.
        assertEquals(0, platform.requestCount)
    }

    @Test
    fun `the classic path starts the servers the configuration names, on the hosts of the suppliers and the environment`() {
        // xMediatorAppKey is null here, yet an /init call on platform is expected whose apiKey is
        // built from app id app-1.
        start(
            toggles = "",
            spaces = """{"name": "footer", "server": "dfp", "id": "dfp-unit", "type": "banner", "extras": {}},
                {"name": "bonus", "server": "xmediator", "id": "xm-unit", "type": "rewarded", "extras": {}},
                {"name": "menu", "server": "admob", "id": "admob-unit", "type": "interstitial", "extras": {}}""",
            xMediatorAppKey = null
        )

        // requests drains everything recorded so far, so the check sees every path in any order.
        val paths = requests(server)
        assertTrue(paths.toString(), paths.contains("/ecpm/waterfall"))
        val init = platform.takeRequest()
        assertEquals("/init", init.path)
        assertTrue(init.body.readUtf8().contains("\"apiKey\":\"drabenex-app-1-android\""))
        // single fails if ad_network_status is tracked zero times or several times; only MobileAds
        // is expected ready.
        val status = tracked.single { it.name == "ad_network_status" }.properties
        assertEquals(setOf("MobileAds"), status["ready"])
    }

    @Test
    fun `with xads_init_refactor_enabled initialize starts XAds on the environment's hosts instead`() {
        start(toggles = "xads_init_refactor_enabled", spaces = """{"name": "bonus", "server": "test", "id": "rwd-unit", "type": "rewarded", "extras": {}}""")

        // With the refactor toggle, the supplier host receives only the /tags request.
        assertEquals(listOf("/tags"), requests(server))
        assertTrue(tracked.any { it.name == "xads_initialized" })
        // The rewarded test space is loaded during start-up, which shows up as rewarded_load.
        assertTrue(tracked.any { it.name == "rewarded_load" })
    }

    @Test
    fun `a DFP banner's RichAudience bid comes from the exchange at the environment's platform host`() {
        // xads_prebid_init_enabled turns prebidding on, and ra_banner_sid in the space extras
        // gives the ra banner bidder its slot.
        val initializer = start(
            toggles = "xads_prebid_init_enabled",
            spaces = """{"name": "footer", "server": "dfp", "id": "dfp-unit", "type": "banner", "extras": {"ra_banner_sid": "ra-slot"}}"""
        )

        initializer.adProvider.embedded(
            EmbeddedAdTargetConfig(activity, FrameLayout(activity), CustomTrackingProperties.from("placement" to "menu"), activity), "footer"
        ).preload()
        // banner_load carries the prebid stats, so the test waits for it before reading them.
        waitUntil { tracked.any { it.name == "banner_load" } }

        // 1.25 is the cpm the /bid route serves.
        assertEquals(BigDecimal("1.25"), tracked.first { it.name == "banner_load" }.properties["max_prebid_cpm"])
        // single ensures exactly one /bid request reached platform among everything it recorded.
        val bid = generateSequence { platform.takeRequest(0, TimeUnit.SECONDS) }.single { it.requestUrl!!.encodedPath == "/bid" }
        assertTrue(bid.body.readUtf8().contains("\"pid\":\"ra-slot\""))
    }

    /**
     * Starts an initializer whose suppliers point at [server] and whose environment is [platform];
     * both serve the tags, the ad-manager configuration with these spaces, the metrics
     * configuration and a RichAudience bid. Returns once it has called back.
     */
    private fun start(toggles: String, spaces: String, xMediatorAppKey: String? = "key-1"): XAdsInitializer {
        // Both servers answer the same routes, so a request to either host succeeds and only the
        // request logs tell the hosts apart.
        listOf(server, platform).forEach {
            it.dispatcher = answering(
                "/tags" to """{"toggles": [${toggles.split(",").filter(String::isNotEmpty).joinToString { "\"$it\"" }}]}""",
                "/v2/ads" to """{"ttl": 300, "adSpaceConfigurations": [$spaces]}""",
                "/metrics/config" to """{"processorConfig": {"batchSize": 10, "publishIntervalInMillis": 60000,
                    "processIntervalInMillis": 60000, "publishConfig": {"enabled": false}}}""",
                "/bid" to """{"cpm": 1.25, "adm": "<div>ad</div>"}"""
            )
        }
        // One object implements both HostSupplier types and fills all three host slots of
        // Suppliers.
        val host = object : HostSupplier, com.drabenex.ads.manager.HostSupplier {
            override fun getHost() = server.url("/").toString()
        }
        val initializer = XAdsInitializer(
            RuntimeEnvironment.getApplication(),
            Suppliers(
                object : UserIdSupplier {
                    override fun getUserId() = "user-1"
                },
                object : UserInfoSupplier {
                    override val eterAgent = "agent"
                    override val tags = setOf("vip")
                },
                host, host, host
            ),
            XAdsConfigurations(
                AppConfiguration("app-1", "1.0"), PrebidConfiguration(), xMediatorAppKey,
                Environment.Proxy(platform.url("/").toString())
            ),
            object : ExternalTrackingService {
                override fun setUserProperties(properties: UserProperties) {}

                override fun track(event: TrackedEvent) {
                    tracked += event
                }
            }
        )
        // start returns only after the initialization callback has run, so every test starts after
        // start-up.
        var calledBack = false
        initializer.initialize(activity) { calledBack = true }
        waitUntil { calledBack }
        return initializer
    }

    /**
     * takeRequest with a zero timeout returns null once no request is queued, which ends the
     * sequence; the requests it takes leave the server's queue.
     */
    private fun requests(server: MockWebServer) =
        generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.map { it.requestUrl!!.encodedPath }.toList()

    /**
     * Takes every started intent from the shadow activity; each intent is expected to name a
     * component.
     */
    private fun startedActivities() =
        generateSequence { shadowOf(activity).nextStartedActivity }.map(Intent::getComponent).map { it!!.className }.toList()
}

/**
 * Answers each path with its body, anything else with 404.
 */
fun answering(vararg bodies: Pair<String, String>) = object : Dispatcher() {
    // Only the encoded path is matched, so query strings are ignored; if a path is repeated, toMap
    // keeps its last body.
    override fun dispatch(request: RecordedRequest) =
        bodies.toMap()[request.requestUrl!!.encodedPath]?.let { MockResponse().setBody(it) }
            ?: MockResponse().setResponseCode(404)
}
