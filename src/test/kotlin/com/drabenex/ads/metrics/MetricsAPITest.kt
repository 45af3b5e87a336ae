/*
 * Drives MetricsAPI end to end against a MockWebServer. The server serves the metrics config,
 * accepts event batches and answers the eCPM waterfall. Two RecordingTrackingService doubles take
 * the place of the external and not-samplable tracking services. Each test calls startServer
 * before init, so the dispatcher is in place before any request. One test tracks events through
 * the API, waits for the published batch and checks that the Room store ends empty. The other
 * fetches a waterfall for an ad unit and matches it to DFP adapter names.
 */
package com.drabenex.ads.metrics

import com.drabenex.ads.metrics.MetricsAPI.EcpmMatchResponse
import com.drabenex.ads.metrics.domain.LocalCrashLogger
import com.drabenex.ads.metrics.domain.tracker.TrackedEvent
import com.drabenex.ads.metrics.domain.tracker.TrackingService
import com.drabenex.ads.metrics.infrastructure.room.RoomTrackedEventRepository
import com.google.gson.JsonParser
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MetricsAPITest {
    private val server = MockWebServer()
    /**
     * Bodies of the requests to /metrics/events. The mock server's threads fill this queue, and
     * the test polls it with a timeout.
     */
    private val published = LinkedBlockingQueue<String>()
    private val ecpmRequests = LinkedBlockingQueue<RecordedRequest>()
    private val external = RecordingTrackingService()
    private val byPass = RecordingTrackingService()

    private fun startServer() {
        server.dispatcher = object : Dispatcher() {
            // The config sets batchSize 2 and a 20 ms process interval, which fits the two sampled
            // events the first test expects in one published body; unknown paths get 404.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/metrics/config" -> MockResponse().setBody(
                    """{"processorConfig":{"batchSize":2,"publishIntervalInMillis":60000,""" +
                        """"processIntervalInMillis":20,"publishConfig":{"enabled":true}}}"""
                )
                "/metrics/events" -> MockResponse().setResponseCode(204).also { published.add(request.body.readUtf8()) }
                "/ecpm/waterfall" -> MockResponse().setBody(
                    """{"waterfall":{"unit-1":[{"name":"Facebook","cpm":3.0},{"name":"AdMob","cpm":2.0}]}}"""
                ).also { ecpmRequests.add(request) }
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
    }

    /**
     * Wires every MetricsAPI dependency to the mock server or to fixed test values. Both host
     * hooks return the server's root URL. The app id and user id set here are what the first test
     * expects back in the published userProperties.
     */
    private suspend fun init() = MetricsAPI.init(
        context = RuntimeEnvironment.getApplication(),
        hostProvider = { server.url("/").toString() },
        hostSupplier = object : HostSupplier {
            override fun getHost() = server.url("/").toString()
        },
        httpClient = OkHttpClient(),
        crashLogger = LocalCrashLogger(),
        appConfiguration = AppConfiguration(appId = "app-1", appVersion = "2.0", isPro = false),
        userIdSupplier = object : UserIdSupplier {
            override fun getUserId() = "user-7"
        },
        userInfoSupplier = object : UserInfoSupplier {
            override val tags = setOf("vip")
        },
        externalTrackingService = external,
        notSamplableTrackingService = byPass,
        providers = emptyList(),
        isDebug = false
    )

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun trackedEventsAreStoredThenPublishedAsABatchAndDeleted() = runBlocking {
        startServer()
        init()
        val repository = RoomTrackedEventRepository(RuntimeEnvironment.getApplication(), LocalCrashLogger())
        // Removes events left in the Room store so the final emptiness check reflects only this
        // test.
        repository.query("", 100).let { repository.delete(it) }

        MetricsAPI.getTrackingService().track(TrackedEvent("xads_initialized", mapOf("elapsed_seconds" to 1.5)))
        // The Banner Requested event is expected to appear in the batch under the name
        // banner_request.
        MetricsAPI.track(MetricsAPI.MetricsEvent(MetricsAPI.MetricsAdType.Banner, MetricsAPI.MetricsEventType.Requested, mapOf("adunit_id" to "unit-1")))
        // The out-of-session event is expected only at byPass and never in the published batch.
        MetricsAPI.getTrackingService().trackOutOfSession(TrackedEvent("consent", emptyMap()))

        // Waits up to 10 seconds for the first published batch before reading its events and
        // userProperties.
        val body = JsonParser.parseString(published.poll(10, TimeUnit.SECONDS)).asJsonObject
        assertEquals(
            setOf("xads_initialized", "banner_request"),
            body.getAsJsonArray("events").map { it.asJsonObject["name"].asString }.toSet()
        )
        assertEquals("app-1", body.getAsJsonObject("userProperties")["app_id"].asString)
        assertEquals("user-7", body.getAsJsonObject("userProperties")["user_id"].asString)
        // Deletion after a publish happens off the test thread. This loop pauses 50 ms while the
        // store still holds events, up to 100 rounds, before the emptiness assertion.
        repeat(100) { if (repository.query("", 10).isNotEmpty()) delay(50) }
        assertTrue(repository.query("", 10).isEmpty())
        // The external service receives the sampled events in tracking order, and the consent
        // event reaches only byPass.
        assertEquals(listOf("xads_initialized", "banner_request"), external.events.map { it.name })
        assertEquals(listOf("consent"), byPass.events.map { it.name })
    }

    @Test
    fun ecpmWaterfallIsFetchedForTheAdUnitsThenMatchedToTheDfpWaterfall() = runBlocking {
        startServer()
        init()

        // Triggers the GET to /ecpm/waterfall; the next assertion expects the unit ids as adUnits
        // query values, here exactly one.
        MetricsAPI.updateDFPEcpmWaterfall(setOf("unit-1"))

        assertEquals(listOf("unit-1"), ecpmRequests.poll(5, TimeUnit.SECONDS)!!.requestUrl!!.queryParameterValues("adUnits"))
        val facebook = "com.google.ads.mediation.facebook.FacebookMediationAdapter"
        val admob = "com.google.ads.mediation.admob.AdMobAdapter"
        // The server returns cpms 3.0 and 2.0 for the two networks of unit-1, and each adapter
        // name in the DFP list is expected to carry the cpm of its network, with no prebid given.
        assertEquals(
            listOf(EcpmMatchResponse(facebook, 3.0f), EcpmMatchResponse(admob, 2.0f)),
            MetricsAPI.getWaterfallFor("unit-1", listOf(facebook, admob), null)
        )
    }

    /**
     * Appends every event passed to track, in call order, so tests can assert names and order.
     */
    private class RecordingTrackingService : TrackingService {
        val events = mutableListOf<TrackedEvent>()

        override fun track(event: TrackedEvent) {
            events += event
        }
    }
}
