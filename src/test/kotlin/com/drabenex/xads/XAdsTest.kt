/*
 * Runs XAds.initialize from start to finish against two MockWebServers. platform is passed as the
 * xTags host and answers the metrics configuration. adManager answers the ad space list, which
 * holds a rewarded "bonus" and a banner "footer". A fake tracking service records every call in
 * order. initialize runs as a coroutine on MainScope while waitUntil pumps the main looper. The
 * test then checks the order of tracked events, the request each server got, and that
 * MediationActivity was started. The file also defines waitUntil, which other tests use.
 */
package com.drabenex.xads

import androidx.appcompat.app.AppCompatActivity
import com.drabenex.builder.answering
import com.drabenex.ads.metrics.UserProperties
import com.drabenex.tags.XTags
import com.drabenex.xads.domain.Environment
import com.drabenex.xads.domain.ExternalTrackingService
import com.drabenex.xads.domain.TrackedEvent
import com.drabenex.xads.infrastructure.MediationActivity
import com.drabenex.xads.mediation.idleMainLooper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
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
class XAdsTest {
    /**
     * This server is given as the xTags host of Environment.Custom and answers /metrics/config.
     */
    private val platform = MockWebServer()
    private val adManager = MockWebServer()

    @After
    fun tearDown() {
        platform.shutdown()
        adManager.shutdown()
    }

    @Test
    fun `initialize starts metrics and ad manager on the environment's hosts, preloads the rewarded space, then tracks xads_initialized`() {
        platform.dispatcher = answering(
            "/metrics/config" to """{"processorConfig": {"batchSize": 10, "publishIntervalInMillis": 60000,
                "processIntervalInMillis": 60000, "publishConfig": {"enabled": false}}}"""
        )
        // There are two spaces, but only the rewarded one is expected to produce a load event
        // ("rewarded_load").
        adManager.dispatcher = answering(
            "/v2/ads" to """{"ttl": 300, "adSpaceConfigurations": [
                {"name": "bonus", "server": "test", "id": "rwd-unit", "type": "rewarded", "extras": {}},
                {"name": "footer", "server": "test", "id": "ban-unit", "type": "banner", "extras": {}}]}"""
        )
        // XTags gets no tags and a localhost host that is neither mock server, so no toggle is set
        // for this run.
        XTags.init(
            XTags.Configuration("app-1", "1.0", "19.25.0", emptyMap()),
            { "user-1" }, { "http://localhost/" }, OkHttpClient(), RuntimeEnvironment.getApplication()
        )
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Each entry is (event name, properties), so both the order and the payloads can be
        // checked.
        val tracked = mutableListOf<Pair<String, Map<String, Any>>>()
        val app = object : ExternalTrackingService {
            override fun setUserProperties(userProperties: UserProperties) {
                tracked += "user_properties" to userProperties.getProperties()
            }

            override fun track(event: TrackedEvent) {
                tracked += event.name to event.getProperties()
            }
        }

        // This is launched on the main scope rather than in runBlocking because the test thread is
        // the main looper's thread. waitUntil must keep idling that looper for the coroutine's
        // main-thread steps to run.
        val init = MainScope().launch {
            XAds.initialize(
                activity = activity,
                environment = Environment.Custom(xTags = platform.url("/").toString(), adManager = adManager.url("/").toString()),
                appId = "app-1", xMediatorAppKey = "key-1", appVersion = "1.0", isTablet = false,
                userId = "user-1", normalizedUserId = "ad-user-1", userTags = setOf("vip"), eterAgent = "agent",
                trackingService = app, notSamplableTrackingService = null, isDebug = false
            )
        }
        waitUntil { init.isCompleted }
        // One more idle runs work posted after the coroutine finished, such as the rewarded
        // preload's load event.
        idleMainLooper()

        // The user properties come first, then xads_initialized, then the preloaded rewarded
        // space's load.
        assertEquals(listOf("user_properties", "xads_initialized", "rewarded_load"), tracked.map { it.first })
        // The sampling property carries normalizedUserId ("ad-user-1"), not userId ("user-1").
        assertEquals(mapOf("xsampling_admanager" to "ad-user-1"), tracked[0].second)
        assertTrue(tracked[1].second["elapsed_seconds"] is Double)
        val adManagerRequest = adManager.takeRequest(1, TimeUnit.SECONDS)!!.requestUrl!!
        // The ad manager is also queried with the normalized id as its userId parameter.
        assertEquals("/v2/ads" to "ad-user-1", adManagerRequest.encodedPath to adManagerRequest.queryParameter("userId"))
        // The request is polled for up to 5 s; a null result fails the test with an NPE on the !!.
        assertEquals("/metrics/config", platform.takeRequest(5, TimeUnit.SECONDS)!!.path)
        // initialize started MediationActivity from the activity it was given.
        assertEquals(MediationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

/**
 * Runs the main looper until the condition holds, for at most 10 s.
 */
fun waitUntil(condition: () -> Boolean) {
    // The deadline is wall-clock time, not looper time: about 10 000 ms from the first call.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // This throws IllegalStateException("Timed out") once the deadline has passed and the
        // condition is still false.
        check(System.currentTimeMillis() < deadline) { "Timed out" }
        idleMainLooper()
        // The short sleep lets background threads such as OkHttp's make progress between idles.
        // This gives at most about 1 000 rounds.
        Thread.sleep(10)
    }
}
