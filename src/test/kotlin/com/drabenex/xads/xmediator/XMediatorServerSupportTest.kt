/*
 * Tests XMediatorServerSupport against a MockWebServer that stands in for the ad backend. The
 * session JSON names TestNetwork by class, so the SDK builds it as a partner. Each test sets XTags
 * toggles first and enqueues the backend answers in the order the SDK asks for them. It then
 * drives either init alone or a whole AdsModule. Results are read back from the callback lists,
 * the event names the tracking service collects and the requests the mock server recorded.
 */
package com.drabenex.xads.xmediator

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.drabenex.ads.core.capping.infrastructure.SharedPreferencesStore
import com.drabenex.ads.core.config.AdsModule
import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdSpaceEventType.COMPLETED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.HIDDEN
import com.drabenex.ads.core.space.domain.AdSpaceEventType.INTENTION_SHOW
import com.drabenex.ads.core.space.domain.AdSpaceEventType.LOADED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.REQUESTED
import com.drabenex.ads.core.space.domain.AdSpaceEventType.SHOW
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.core.space.domain.tracking.UserProperties
import com.drabenex.ads.core.utils.Observer
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.ads.manager.domain.AdSpaceConfigurationsRepository
import com.drabenex.ads.manager.domain.AdSpaceType
import com.drabenex.ads.manager.domain.CappingRulesRepository
import com.drabenex.tags.XTags
import com.drabenex.xads.mediation.idleMainLooper
import com.drabenex.xads.waitUntil
import com.drabenex.xmediator.core.TestNetwork
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorServerSupportTest {
    /**
     * Tests enqueue their answers here and later take the recorded requests in arrival order, so
     * the enqueue order has to match the request order: /init first, then /waterfall.
     */
    private val server = MockWebServer()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Names of the events passed to the tracking service, in order; the full-stack test compares
     * the whole list, so any extra tracked event fails it.
     */
    private val tracked = mutableListOf<String>()
    private val trackingService = object : ExternalTrackingService {
        override fun track(event: TrackedEvent) {
            tracked += event.name
        }

        override fun setUserProperties(properties: UserProperties) = Unit
    }
    /**
     * Backend answer to /init: one MEDIATION partner built from its classname, so that partner's
     * start shows up in TestNetwork.initialized.
     */
    private val session = """{"auctionTimeout": 1000, "loadTimeout": 1000, "confidenceTimeout": 1000, "partners": [
        {"id": "p1", "name": "test", "classname": "${TestNetwork::class.java.name}", "mode": "MEDIATION", "params": {}}]}"""

    @After
    fun tearDown() = server.shutdown()

    /**
     * Each call makes a new instance pointed at the mock server's root URL; its ad unit set holds
     * "rwd-unit", the same id the repository in the full-stack test hands out.
     */
    private fun serverSupport() =
        XMediatorServerSupport(trackingService, "app-key", "user-1", setOf("rwd-unit"), true, server.url("/").toString()) {}

    /**
     * Reinitialises XTags with exactly the toggles given, so a call with no arguments turns every
     * toggle off; the tests call it before each init, because that is the only way they change
     * behaviour between cases.
     */
    private fun setToggles(vararg toggles: String) = XTags.init(
        XTags.Configuration("app", "1.0", "19.25.0", mapOf("toggles" to toggles.toSet())),
        { "user-1" }, { "http://localhost/" }, OkHttpClient(), RuntimeEnvironment.getApplication()
    )

    /**
     * Inits the server on an answer of the backend and lets the SDK finish; gives whether the
     * network had started at each callback.
     */
    private fun callbacksOn(answer: MockResponse, networkStarts: Boolean): List<Boolean> {
        TestNetwork.reset()
        server.enqueue(answer)
        val callbacks = mutableListOf<Boolean>()
        serverSupport().init(activity) { callbacks += TestNetwork.initialized }
        waitUntil { callbacks.isNotEmpty() && TestNetwork.initialized == networkStarts }
        // After the first callback, the pause and the main-looper drain give a second, late
        // callback time to arrive, so a duplicate shows up in the returned list instead of being
        // missed.
        Thread.sleep(100)
        idleMainLooper()
        return callbacks
    }

    /**
     * Without the await toggle the callback comes before the network has started (false); with it,
     * the callback comes after the start (true). On a 500 the network never starts and the
     * callback still comes once, reporting false. Each case expects a list of one, so a second
     * callback fails it.
     */
    @Test
    fun `init calls back once, on the SDK's init or after its networks when awaiting them, and at once on an error`() {
        setToggles()
        assertEquals(listOf(false), callbacksOn(MockResponse().setBody(session), networkStarts = true))

        setToggles("xmediator_await_mediation_callback_enabled")
        assertEquals(listOf(true), callbacksOn(MockResponse().setBody(session), networkStarts = true))
        assertEquals(listOf(false), callbacksOn(MockResponse().setResponseCode(500), networkStarts = false))
    }

    @Test
    fun `the permissive consent toggle grants consent in the SDK's init`() {
        setToggles("xmediator_grant_permissive_consent_enabled")
        callbacksOn(MockResponse().setBody(session), networkStarts = true)

        // The first recorded request is the init call; its JSON body must carry granted consent
        // with GDPR applying, though the test supplies no consent itself.
        val settings = JsonParser.parseString(server.takeRequest().body.readUtf8()).asJsonObject["settings"].asJsonObject
        assertEquals("""{"gdprApplies":true,"hasConsent":true}""", settings["consentInformation"].toString())
    }

    @Test
    fun `a rewarded space of the xmediator server loads and shows through the network the waterfall names`() {
        setToggles()
        TestNetwork.reset()
        server.enqueue(MockResponse().setBody(session))
        // Second answer, for /waterfall: one instance with confidence 100 under a threshold of 0,
        // whose params make TestAdapter fill.
        server.enqueue(MockResponse().setBody("""{"confidenceThreshold": 0, "instances": [{"id": "w1", "name": "test",
            "classname": "${TestNetwork::class.java.name}", "ecpm": 2.0, "confidence": 100, "params": {"fill": true, "name": "w1"}}]}"""))
        // Capping counts are kept in a SharedPreferences file named "capping"; the repository
        // below returns no capping rules.
        val module = AdsModule(
            SharedPreferencesStore(activity.getSharedPreferences("capping", Context.MODE_PRIVATE)),
            externalTrackingService = trackingService,
            toggleService = CoreDI.toggleService()
        )
        val ready = mutableListOf<Boolean>()
        module.configure(
            context = activity,
            adSpaceConfigurationsRepository = object : AdSpaceConfigurationsRepository {
                // Every name and type maps to the same rewarded configuration on the "xmediator"
                // server, so the space "bonus" is served by the support passed below.
                override fun findBy(adSpaceName: String, adSpaceType: AdSpaceType) =
                    AdSpaceConfiguration("bonus", "xmediator", "rwd-unit", "rewarded")
            },
            cappingRulesRepository = object : CappingRulesRepository {
                override fun findAll() = emptyList<com.drabenex.ads.manager.domain.CappingRule>()
            },
            supportedServers = listOf(serverSupport()),
            initializationCallback = { _, moduleReady -> ready += moduleReady }
        )
        // The module must report ready exactly once, with true, before a space is requested.
        waitUntil { ready == listOf(true) }

        val space = module.adProvider.fullscreen(FullscreenAdTargetConfig(activity, CustomTrackingProperties.from(), activity), "bonus")
        val observed = mutableListOf<AdSpaceEventType>()
        space.addObserver(object : Observer<AdSpaceEvent> {
            override fun notify(event: AdSpaceEvent) {
                observed += event.type
            }
        })
        space.preload()
        waitUntil { LOADED in observed }
        // TestAdapter shows, rewards and dismisses inside its onShow call, so every show event has
        // already been observed when show returns, and no wait is needed before the assertions.
        space.show()

        assertEquals(listOf(REQUESTED, LOADED, INTENTION_SHOW, SHOW, HIDDEN, COMPLETED), observed)
        // The tracked names pair HIDDEN and COMPLETED with "hidden" and "close", each prefixed by
        // the space type "rewarded".
        assertEquals(listOf("request", "load", "intention_show", "show", "hidden", "close").map { "rewarded_$it" }, tracked)
        assertEquals(listOf("/init", "/waterfall"), List(2) { server.takeRequest().path })
    }
}
