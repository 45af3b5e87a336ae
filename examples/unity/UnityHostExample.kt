/*
 * The test runs the game's calls in order, each time turning the main looper with runUntil. It
 * sets the environment, initializes the adapter, and registers both spaces with listen before it
 * waits for initialization. Then it loads and shows the spaces and waits until the interstitial is
 * available. Finally it closes that screen through the player activity and hides the banner.
 */
package com.example.game

import android.app.Activity
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.unity.ExternalUnityTrackingService
import com.drabenex.ads.unity.UnityAdapter
import com.drabenex.ads.unity.UnityContext
import com.drabenex.ads.unity.UnityEventsCallback
import com.drabenex.ads.unity.UnityHostSupplier
import com.drabenex.ads.unity.UnityInitializationCallback
import com.drabenex.ads.unity.UnitySpace
import com.drabenex.ads.unity.UnityTagsSupplier
import com.drabenex.ads.unity.UnityTrackingPropertiesSupplier
import com.drabenex.ads.unity.UnityUserIdSupplier
import com.drabenex.xads.domain.Environment
import com.example.closeTestScreen
import com.example.runUntil
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A Unity game's part, as its C# side does it through the Android bridge, under Robolectric and
 * against the servers at the system property standin.host: it hands in its callbacks, tracking
 * service and suppliers, provides a banner and an interstitial, loads and shows them, and prints
 * what reaches each callback. The player closes the interstitial's test screen; the game then
 * keeps running long enough for the metrics to be published.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class UnityHostExample {
    /**
     * The initialization callback sets this flag, and runUntil polls it.
     */
    private var initialized = false

    @Test
    fun run() {
        // closeTestScreen inspects the activities that this bare activity starts.
        val player = Robolectric.buildActivity(Activity::class.java).setup()
        val host = System.getProperty("standin.host")
        // The environment is set before UnityAdapter.initialize.
        UnityContext.environment = Environment.Proxy(host)
        UnityAdapter.initialize(
            player.get(), "example-game", "", false, "", "",
            object : ExternalUnityTrackingService {
                override fun setUserProperties(properties: String) = println("unity: user properties $properties")

                override fun track(name: String, properties: String) = println("unity: tracked $name $properties")
            },
            null,
            supplying("example-player"),
            supplying(host.removeSuffix("/")),
            supplying("""["example"]"""),
            object : UnityInitializationCallback {
                override fun initialized(json: String) {
                    println("unity: initialized, toggles $json")
                    initialized = true
                }
            }
        )
        // Each space is listened to before initialization finishes, so early events are printed
        // too. listen returns the space itself.
        val banner = UnityAdapter.provideBanner("banner", "test", "test-banner", "bottom").listen("banner")
        val interstitial = UnityAdapter.provideInterstitial("interstitial", "test", "test-interstitial").listen("interstitial")
        // takeIf turns false into null, so runUntil keeps polling until the callback has run.
        // After 20 seconds it throws.
        runUntil(Duration.ofSeconds(20)) { initialized.takeIf { it } } ?: error("not initialized")

        banner.load(supplying("""{"placement": "lobby"}"""))
        banner.show(supplying("""{"placement": "lobby"}"""))
        interstitial.load(supplying("""{"placement": "level_end"}"""))
        // isAvailable is polled for up to 10 seconds, and the test fails if it never becomes true.
        runUntil(Duration.ofSeconds(10)) { interstitial.isAvailable().takeIf { it } } ?: error("interstitial not available")
        println("unity: interstitial available")
        interstitial.show(supplying("""{"placement": "level_end", "level": 3}"""))
        closeTestScreen(player.get())
        // The lambda always returns null, so the looper turns for the full 8 seconds.
        runUntil(Duration.ofSeconds(8)) { null }
        banner.hide()
        // One more second of looper turns lets the events from hiding be printed.
        runUntil(Duration.ofSeconds(1)) { null }
    }

    private fun UnitySpace.listen(name: String) = apply {
        onEvent(object : UnityEventsCallback {
            override fun notifyCallback(event: AdSpaceEvent) = println("unity: $name event ${event.type}")
        })
    }

    /**
     * The object implements all four supplier interfaces and always returns value.
     */
    private fun supplying(value: String) =
        object : UnityHostSupplier, UnityUserIdSupplier, UnityTagsSupplier, UnityTrackingPropertiesSupplier {
            override fun supply() = value
        }
}
