/*
 * Builds the SDK in onCreate and creates the spaces only inside the initialize callback, so no
 * space exists before the SDK reports it is ready. Each space goes through observe, which both
 * prints its events and records it in spaces. onDestroy then disposes every recorded space.
 */
package com.example.app

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.drabenex.ads.UserIdSupplier
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.core.space.domain.tracking.UserProperties
import com.drabenex.ads.core.utils.Observer
import com.drabenex.ads.metrics.HostSupplier
import com.drabenex.builder.AppConfiguration
import com.drabenex.builder.PrebidConfiguration
import com.drabenex.builder.Suppliers
import com.drabenex.builder.UserInfoSupplier
import com.drabenex.builder.XAdsConfigurations
import com.drabenex.builder.XAdsInitializer
import com.drabenex.xads.domain.Environment

/**
 * A host app's part: it builds the SDK with its suppliers, all pointing at the servers' host that
 * its intent gives, starts it, then preloads and shows the "banner" space in its own container
 * and shows the "interstitial" space once it has loaded. It prints the callback, the spaces'
 * events and what the SDK tracks.
 */
class ExampleActivity : AppCompatActivity() {
    private lateinit var xAds: XAdsInitializer
    /**
     * Filled only by observe; onDestroy disposes each entry.
     */
    private val spaces = mutableListOf<AdSpace>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same FrameLayout is the activity's whole content and the banner's container.
        val bannerContainer = FrameLayout(this).also(::setContentView)
        // One object serves both HostSupplier interfaces and is passed three times. getHost reads
        // the intent extra on each call, and !! throws if the intent has no HOST extra.
        val host = object : HostSupplier, com.drabenex.ads.manager.HostSupplier {
            override fun getHost() = intent.getStringExtra(HOST)!!
        }
        xAds = XAdsInitializer(
            application,
            Suppliers(
                object : UserIdSupplier {
                    override fun getUserId() = "example-user"
                },
                object : UserInfoSupplier {
                    override val eterAgent = "example-agent"
                    override val tags = setOf("example")
                },
                host, host, host
            ),
            XAdsConfigurations(
                AppConfiguration("example-app", "1.0"), PrebidConfiguration(), null,
                Environment.Proxy(host.getHost())
            ),
            object : ExternalTrackingService {
                override fun setUserProperties(properties: UserProperties) = println("app: user properties ${properties.properties}")

                override fun track(event: TrackedEvent) = println("app: tracked ${event.name} ${event.description()}")
            }
        )
        // xAds is assigned above before this call, so the callback can safely read
        // xAds.adProvider.
        xAds.initialize(this) {
            println("app: initialized")
            // Both spaces share these tracking properties.
            val placement = CustomTrackingProperties.from("placement" to "home")
            // The activity is passed as both activity and lifecycle owner, so the banner lets go
            // of bannerContainer when this activity is destroyed.
            xAds.adProvider.embedded(EmbeddedAdTargetConfig(this, bannerContainer, placement, this), "banner").apply {
                // The observer is added before preload so that events from loading are printed
                // too.
                observe("banner")
                preload()
                show()
            }
            xAds.adProvider.fullscreen(FullscreenAdTargetConfig(this, placement, this), "interstitial").apply {
                // show runs on every LOADED event, so a second LOADED would show the interstitial
                // again.
                observe("interstitial") { if (it.type == AdSpaceEventType.LOADED) show() }
                // preload comes after observe, so the LOADED event that triggers show cannot be
                // missed.
                preload()
            }
        }
    }

    override fun onDestroy() {
        // Spaces are disposed before super.onDestroy.
        spaces.forEach(AdSpace::dispose)
        super.onDestroy()
    }

    private fun AdSpace.observe(name: String, then: (AdSpaceEvent) -> Unit = {}) {
        // The space is recorded even if it never reports an event.
        spaces += this
        addObserver(object : Observer<AdSpaceEvent> {
            override fun notify(event: AdSpaceEvent) {
                // status() is read when the event arrives, not when the space was created.
                println("app: $name space ${event.type}, status ${status()}")
                then(event)
            }
        })
    }

    companion object {
        /**
         * This is the intent extra key that AndroidAppExample fills from standin.host.
         */
        const val HOST = "host"
    }
}
