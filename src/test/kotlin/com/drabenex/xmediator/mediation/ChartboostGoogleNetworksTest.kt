/*
 * Runs the mediation SDK end to end against a MockWebServer. start() has the init answer name one
 * partner and the waterfall answer name one instance, both of the same network class. It then
 * initialises XMediatorSdk, waits for the "started" callback and clears events. The events list is
 * shared by start() and the proxy listener, so each test asserts the exact order of the ad
 * callbacks. The last test skips the SDK and calls the Chartboost network object directly to check
 * how it reports its own start.
 */
package com.drabenex.xmediator.mediation

import android.app.Activity
import com.drabenex.builder.answering
import com.drabenex.xads.waitUntil
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.FullscreenAd
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.mediation.google_ads.SingleInit
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.chartboost.XMediatorChartboostMediationNetwork
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Google and Chartboost as the mediation SDK joins them: the init answer names the partner and the
 * waterfall an instance, each of the network's class.
 */
@RunWith(RobolectricTestRunner::class)
class ChartboostGoogleNetworksTest {
    /**
     * start() installs this server's dispatcher and passes server.url("/") as the SDK's base URL.
     * tearDown shuts it down after each test.
     */
    private val server = MockWebServer()
    /**
     * Serves as the context for the SDK and ads, and as the window that hosts the banner view.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Written both by the proxy listener and by start(). start() clears it after "started", so
     * tests see only their own ad callbacks.
     */
    private val events = mutableListOf<String>()

    // Records the name of every ad and banner callback.
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FullscreenAd.Listener::class.java, Banner.Listener::class.java)) { _, method, _ ->
        events += method.name
        // Every callback returns null. That only suits methods that return nothing. The one proxy
        // object implements both listener interfaces, so the same instance is cast to each type
        // below.
        null
    }

    /**
     * JUnit makes a new test instance per test, so each test has its own server and stops it here.
     */
    @After
    fun tearDown() = server.shutdown()

    /**
     * The partner's params are an empty object. The test passes only if starting the SDK also
     * initialised the Google Ads network behind SingleInit.
     */
    @Test
    fun googlePartnerStarts() {
        start("google_ads.XMediatorGoogleAdsMediationNetwork", "{}")

        assertEquals(Either.Success(true), SingleInit.isInitialized())
    }

    @Test
    fun chartboostInstanceLoadsAndShowsARewardedAdAndABanner() {
        // Both Chartboost start values are non-blank, so Chartboost.startWithAppId reports no
        // error and later loads can succeed.
        start("chartboost.XMediatorChartboostMediationNetwork", """{"app_id": "app-1", "app_signature": "signature-1"}""")
        val ad = FullscreenAd(activity, "placement-1", rewarded = true).also { it.listener = listener as FullscreenAd.Listener }
        ad.load()
        // The Chartboost callbacks are posted to the main looper, so the test polls rather than
        // checking right after load().
        waitUntil { "onLoaded" in events }
        ad.show(activity)
        waitUntil { "onDismissed" in events }
        val banner = Banner(activity, "placement-1", Banner.Size.BANNER).also { it.listener = listener as Banner.Listener }
        banner.load()
        // This waits for a count instead of a name because "onLoaded" is already in events from
        // the rewarded ad. A count of 6 means the five fullscreen events plus the banner's load.
        waitUntil { events.size == 6 }
        // BannerView reports its impression only once it is both loaded and attached to a window.
        // Setting it as content attaches it, which brings the count to 7.
        activity.setContentView(banner.view)
        waitUntil { events.size == 7 }

        // Expected order: five events from one rewarded show, then the banner's load and its
        // impression after attaching.
        assertEquals(listOf("onLoaded", "onShowed", "onImpression", "onEarnedReward", "onDismissed", "onLoaded", "onImpression"), events)
    }

    /**
     * initialize is a suspend call. It runs in MainScope because the Chartboost start callback is
     * posted to the main looper.
     */
    @Test
    fun chartboostKnowsItStartedAndTellsAnotherAppIdApart() {
        val network = XMediatorChartboostMediationNetwork()
        val params = mapOf("app_id" to "app-1", "app_signature" to "signature-1")
        val started = MainScope().async { network.initialize(params, activity.application, WeakReference(activity)) }
        waitUntil { started.isCompleted }

        assertEquals(Either.Success(true), runBlocking { network.isInitialized(params, activity) })
        // Once the network has started with app-1, asking about app-2 gives ReInitialization
        // instead of a restart. The same params as the start give Success(true).
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), runBlocking { network.isInitialized(params + ("app_id" to "app-2"), activity) })
    }

    private fun start(network: String, params: String) {
        // network is a path relative to the mediation package, for example
        // "chartboost.XMediatorChartboostMediationNetwork".
        val classname = "com.drabenex.xmediator.mediation.$network"
        // The partner and the instance share one classname, so the waterfall instance loads
        // through the partner started at init. The partner's params are the network's start
        // values. The instance's ad_location is its load param.
        server.dispatcher = answering(
            "/init" to """{"auctionTimeout": 1000, "loadTimeout": 1000, "confidenceTimeout": 1000, "partners": [
                {"id": "p1", "name": "partner", "classname": "$classname", "mode": "MEDIATION", "params": $params}]}""",
            "/waterfall" to """{"confidenceThreshold": 0, "instances": [{"id": "i1", "name": "instance",
                "classname": "$classname", "ecpm": 1.0, "confidence": 100, "params": {"ad_location": "location-1"}}]}"""
        )
        // The base URL is the mock server. The only placement, "placement-1", is the one the ads
        // in the tests load.
        val settings = InitSettings(UserProperties("user-1", emptyMap()), null, setOf("placement-1"), "19.25.0", true, true, server.url("/").toString())
        // The last callback marks the end of SDK start. start() blocks on it so no test loads
        // before the partner is initialised.
        XMediatorSdk.initialize(activity, "key-1", settings, {}, { events += "started" })
        waitUntil { "started" in events }
        events.clear()
    }
}
