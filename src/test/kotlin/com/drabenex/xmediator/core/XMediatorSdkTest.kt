/*
 * End-to-end tests of XMediatorSdk against a MockWebServer. Each test enqueues the /init and
 * waterfall answers, initializes the SDK with the server as host, and follows the outcome through
 * one ordered event list. That list is TestNetwork.events, so SDK init results, partner starts,
 * adapter loads and FullscreenAd listener callbacks all land in it in the order they happen.
 * waitUntil drains the Robolectric main looper while it polls, which lets callbacks posted to the
 * main thread run.
 */
package com.drabenex.xmediator.core

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.FullscreenAd
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.api.entities.buildCustomProperties
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import io.bidmachine.BidMachine
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * TestNetwork's class name, placed in the JSON answers so the SDK builds it as a partner or a
 * waterfall instance.
 */
private val network = TestNetwork::class.java.name

@RunWith(RobolectricTestRunner::class)
class XMediatorSdkTest {
    private val server = MockWebServer()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The same list object as TestNetwork.events, so RecordingListener and TestNetwork write into
     * one log.
     */
    private val events = TestNetwork.events

    @Before
    fun setUp() {
        TestNetwork.reset()
        // Started before initialize asks the server for its URL.
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun initReportsSuccessThenInitialisesThePartnerOnceThenCallsTheMediationListener() {
        server.enqueue(MockResponse().setBody(session(mode = "MEDIATION")))

        initialize("key-1")
        waitUntil { "mediation init complete" in events }

        // The init listener fires before the partner starts, and the mediation listener only after
        // the partner has started.
        assertEquals(listOf("init Success", "network init", "mediation init complete"), events)
        val request = server.takeRequest()
        assertEquals("/init", request.path)
        val body = request.body.readUtf8()
        // The body doubles as the failure message.
        assertTrue(body, "\"apiKey\":\"key-1\"" in body && "\"userId\":\"user-1\"" in body)
    }

    @Test
    fun blankKeyOrFailingBackendGivesAnError() {
        // A blank key ends in an error without contacting the backend.
        initialize(" ")
        waitUntil { events.isNotEmpty() }
        assertEquals(0, server.requestCount)

        server.enqueue(MockResponse().setResponseCode(500))
        initialize("key-1")
        waitUntil { events.size == 2 }
        // The pause and the drain let a stray extra callback land before the check, so exactly two
        // errors means one per init.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("init Error", "init Error"), events)
    }

    @Test
    fun loadsTheHighestEcpmOfTheClientBidsAndTheWaterfallThenShowsIt() {
        server.enqueue(MockResponse().setBody(session(mode = "CLIENT_BIDDING")))
        initialize("key-1")
        waitUntil { "mediation init complete" in events }
        // Enqueued only now, because the next request the server sees is the load's waterfall
        // call.
        server.enqueue(MockResponse().setBody(waterfall))

        val ad = FullscreenAd(activity, "placement-1", rewarded = true)
        ad.listener = RecordingListener()
        ad.load()
        waitUntil { "loaded" in events }
        ad.show(activity)

        assertTrue(server.takeRequest().path == "/init")
        // The second request, the waterfall call, names the placement.
        assertTrue(server.takeRequest().body.readUtf8().contains("\"placementId\":\"placement-1\""))
        // The bid's 3 beats the waterfall's ecpm 2.0, so only the bid's adapter loads. drop(3)
        // skips the three init events, and the show events are already logged because TestAdapter
        // reports them synchronously.
        assertEquals(listOf("load bid", "loaded", "showed", "reward", "dismissed"), events.drop(3))
    }

    @Test
    fun aLoadRightAfterTheStartJoinsItsPartnersInitAndFailsWhenThatFails() {
        TestNetwork.initResult = error(AdapterLoadError.Initialization)
        server.enqueue(MockResponse().setBody(session(mode = "MEDIATION")))
        server.enqueue(MockResponse().setBody(waterfall))
        initialize("key-1")
        // Waits only for the init result, so the load starts while the partner's start may still
        // be running.
        waitUntil { "init Success" in events }

        FullscreenAd(activity, "placement-1", rewarded = true).apply { listener = RecordingListener() }.load()
        waitUntil { events.any { it.startsWith("failed to load") } }

        // There is one "network init" despite the load, and the load fails. The mediation event is
        // removed because its place relative to the failure is not fixed.
        assertEquals(listOf("init Success", "network init", "failed to load: No fill for placement-1"), events - "mediation init complete")
    }

    @Test
    fun stackPartnerStartsBidMachineThenItsRewardedInstanceLoadsAndShows() {
        // A network class other than TestNetwork, so its start logs no "network init".
        val stack = "com.drabenex.xmediator.mediation.stack.XMediatorStackMediationNetwork"
        server.enqueue(MockResponse().setBody(session("MEDIATION", stack, """{"seller_id": "seller-1"}""")))
        server.enqueue(MockResponse().setBody("""{"confidenceThreshold": 0, "instances": [{"id": "s1", "name": "stack",
            "classname": "$stack", "ecpm": 2.0, "confidence": 100, "params": {"placement_id": "placement-1"}}]}"""))
        initialize("key-1")
        waitUntil { "mediation init complete" in events }

        val ad = FullscreenAd(activity, "placement-1", rewarded = true)
        ad.listener = RecordingListener()
        ad.load()
        waitUntil { "loaded" in events }
        ad.show(activity)
        // This network's show is not TestAdapter's synchronous one, so the test waits for the
        // dismiss.
        waitUntil { "dismissed" in events }

        assertTrue(BidMachine.isInitialized())
        // drop(2) skips the init and mediation events; this network reports an impression, which
        // TestAdapter never does.
        assertEquals(listOf("loaded", "showed", "impression", "reward", "dismissed"), events.drop(2))
    }

    private fun initialize(apiKey: String) {
        // host routes every backend call to the mock server; the init listener logs the simple
        // name of the InitResult subclass, such as Success or Error.
        XMediatorSdk.initialize(
            activity = activity,
            apiKey = apiKey,
            settings = InitSettings(
                userProperties = UserProperties(userId = "user-1", customProperties = buildCustomProperties { }),
                consentInformation = null,
                adUnitIds = setOf("placement-1"),
                sdkVersion = "19.25.0",
                testMode = true,
                debug = true,
                host = server.url("/").toString()
            ),
            onInitCompleteListener = { events += "init ${it::class.simpleName}" },
            onMediationInitCompleteListener = { events += "mediation init complete" }
        )
    }

    private val waterfall = """{"confidenceThreshold": 0, "instances": [{"id": "w1", "name": "waterfall",
        "classname": "$network", "ecpm": 2.0, "confidence": 100, "params": {"fill": true, "name": "waterfall"}}]}"""

    /**
     * Session answer with one partner of the given mode, class and params, holding bid slot
     * "slot-1" for "placement-1".
     */
    private fun session(mode: String, classname: String = network, params: String = "{}") = """{"auctionTimeout": 1000, "loadTimeout": 1000, "confidenceTimeout": 1000,
        "partners": [{"id": "p1", "name": "test", "classname": "$classname", "mode": "$mode", "params": $params,
        "bidConfig": {"placement-1": [{"bidID": "slot-1"}]}}]}"""

    private fun waitUntil(condition: () -> Boolean) {
        // Ten-second limit; on timeout the failure message lists the events logged so far.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out, events: $events" }
            // Runs callbacks the SDK has posted to the main thread, which Robolectric runs only
            // when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Turns each callback into one event string in the shared list, with any error text inline.
     */
    private inner class RecordingListener : FullscreenAd.Listener {
        override fun onLoaded(ad: FullscreenAd) { events += "loaded" }
        override fun onFailedToLoad(ad: FullscreenAd, error: String) { events += "failed to load: $error" }
        override fun onShowed(ad: FullscreenAd) { events += "showed" }
        override fun onImpression(ad: FullscreenAd) { events += "impression" }
        override fun onClicked(ad: FullscreenAd) { events += "clicked" }
        override fun onFailedToShow(ad: FullscreenAd, error: String) { events += "failed to show: $error" }
        override fun onDismissed(ad: FullscreenAd) { events += "dismissed" }
        override fun onEarnedReward(ad: FullscreenAd) { events += "reward" }
    }
}
