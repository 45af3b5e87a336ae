/*
 * Runs XMediatorMediator against a MockWebServer that plays the mediation SDK's backend. The first
 * queued reply answers /init with one partner whose class is TestNetwork. The second gives a
 * waterfall of one instance that fills. MediationAPI.init runs on the main scope while waitUntil
 * pumps the looper. A rewarded ad then loads through that waterfall and is shown, and the listener
 * sees the whole event sequence.
 */
package com.drabenex.xads.mediation

import androidx.appcompat.app.AppCompatActivity
import com.drabenex.xads.mediation.infrastructure.mediators.xmediator.XMediatorMediator
import com.drabenex.xads.waitUntil
import com.drabenex.xmediator.core.TestNetwork
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XMediatorMediatorTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun `init waits for the mediation SDK, then a rewarded ad loads through its waterfall and shows`() {
        TestNetwork.reset()
        val network = TestNetwork::class.java.name
        // MockWebServer answers in the order replies were queued, so the first request gets the
        // partner configuration and the second gets the waterfall.
        server.enqueue(MockResponse().setBody("""{"auctionTimeout": 1000, "loadTimeout": 1000, "confidenceTimeout": 1000,
            "partners": [{"id": "p1", "name": "test", "classname": "$network", "mode": "MEDIATION", "params": {}}]}"""))
        server.enqueue(MockResponse().setBody("""{"confidenceThreshold": 0, "instances": [{"id": "w1", "name": "test",
            "classname": "$network", "ecpm": 2.0, "confidence": 100, "params": {"fill": true, "name": "w1"}}]}"""))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The rewarded ad unit is listed when the mediator is built, and the server's URL is its
        // base host.
        val mediator = XMediatorMediator(activity, "app-key", "user-1", setOf("rewarded-unit"), true, server.url("/").toString())

        // init suspends until the SDK is ready, so it runs on the main scope and the test thread
        // keeps idling the looper.
        val init = MainScope().launch { MediationAPI.init(listOf(mediator)) }
        waitUntil { init.isCompleted }
        // The first request the server received was /init.
        assertEquals("/init", server.takeRequest().path)

        val listener = RecordingListener()
        val rewarded = MediationAPI.getRewarded("rewarded-unit", "xmediator", activity)!!
        rewarded.load(listener)
        // Loading goes through the network, so the test polls until "loaded" appears.
        waitUntil { "loaded" in listener.names }
        rewarded.show(listener)

        // Show, impression and close are all recorded by the time show returns.
        assertEquals(listOf("requested", "loaded", "show", "impression", "close"), listener.names)
        // The close event carries only the mediator name and the ad unit.
        assertEquals(mapOf("mediator" to "xmediator", "adunit_id" to "rewarded-unit"), listener.events.last().second)
    }
}
