/*
 * Connects the ad core to the Google Mobile Ads SDK for Ad Manager. `init` stores the caller's
 * callback and starts the SDK with mediation adapter initialization disabled. When the SDK reports
 * completion, the class marks itself ready, logs the adapters in READY state and runs the stored
 * callback once. The factory methods build embedded and fullscreen adapter factories for
 * `AdServer.dfp` and `AdServer.aps_dfp`. Each factory is wrapped by the configuration and matches
 * only ad spaces of its own server.
 */
package com.drabenex.ads.google.dfp

import android.app.Activity

import com.drabenex.ads.core.config.ServerSupport
import com.drabenex.ads.core.config.ServerSupportConfigurator
import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.EmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.infrastructure.FullscreenAdSpaceFactory
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.xads.logger.AdsLogger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus

/**
 * The `configurator` lambda runs once, at construction, against a fresh
 * `DefaultDfpServerConfigurator`. That configuration then wraps every factory this class creates.
 */
class DfpServerSupport(
    private val trackingService: TrackingService,
    private val debug: Boolean = false,
    private val embeddedPrebidService: PrebidService,
    private val fullscreenPrebidService: PrebidService,
    configurator: ServerSupportConfigurator.() -> Unit = {},
) : ServerSupport {

    // Set only by the SDK completion listener and never reset, so `isReady` stays true once any
    // initialization has completed.
    private var initialized: Boolean = false
    // Counts completion notifications and is used only in the log line.
    private var initCount: Int = 0
    // Holds the callback from `init` until the SDK completes. It is cleared after one call, so a
    // later completion does not run it again. Calling `init` again before completion replaces the
    // pending callback.
    private var initializationCallback: (() -> Unit)? = null

    private val configuration = DefaultDfpServerConfigurator().apply(configurator)

    override val adServer: AdServer = AdServer.dfp

    override fun init(
        activity: Activity,
        initializationCallback: () -> Unit
    ) {
        // Stored before the SDK is started because the completion listener reads this field to
        // find what to call.
        this.initializationCallback = initializationCallback
        initMobileAds(activity)
    }

    override val isReady: Boolean get() = initialized

    // Each server gets its own `PrebidEmbeddedAdAdapterFactory`, but both share
    // `embeddedPrebidService`, so Prebid state is common to dfp and aps_dfp spaces.
    override fun createEmbeddedAdSpacesFactories(): List<EmbeddedAdSpaceFactory> {
        return listOf(
            AdServer.dfp to PrebidEmbeddedAdAdapterFactory(trackingService, debug, embeddedPrebidService),
            AdServer.aps_dfp to PrebidEmbeddedAdAdapterFactory(
                trackingService,
                debug,
                embeddedPrebidService
            )
        ).map { (server, factory) ->
            EmbeddedAdSpaceFactory(
                configuration.applyEmbeddedConfiguration(factory),
                // Matches ad spaces configured for this server
                { it == server }
            )
        }
    }

    // Mirrors the embedded case: two separate factories that share `fullscreenPrebidService`.
    override fun createFullscreenAdSpaceFactories(): List<FullscreenAdSpaceFactory> {
        return listOf(
            AdServer.dfp to PrebidDfpFullscreenAdAdapterFactory(
                fullscreenPrebidService,
                trackingService,
                debug
            ),
            AdServer.aps_dfp to PrebidDfpFullscreenAdAdapterFactory(
                fullscreenPrebidService,
                trackingService,
                debug
            )
        ).map { (server, factory) ->
            FullscreenAdSpaceFactory(
                configuration.applyFullscreenConfiguration(factory),
                // Matches ad spaces configured for this server
                { it == server }
            )
        }
    }

    private fun initMobileAds(activity: Activity) {
        AdsLogger.info(LOG_TAG, "===> Initializing")
        MobileAds.disableMediationAdapterInitialization(activity)
        MobileAds.initialize(activity) { status ->
            //Called when mediation adapters completed initialization.
            initialized = true
            initCount++
            AdsLogger.info(LOG_TAG, "===> On initialization completion: $initCount")
            logReadyAdapters(status)
            invokeInitializationCallback()
        }
    }

    // Keeps only the entries whose state is READY. For example, a map of three adapters with two
    // READY logs two detail lines and then "Ready adapters: 2".
    private fun logReadyAdapters(status: InitializationStatus) {
        val readyAdapters = status.adapterStatusMap
            .filterValues { it.initializationState == AdapterStatus.State.READY }
        readyAdapters.forEach { logAdapterStatus(it) }
        AdsLogger.info(LOG_TAG, "Ready adapters: ${readyAdapters.size}")
    }

    private fun logAdapterStatus(adapterStatus: Map.Entry<String, AdapterStatus>) {
        val info =
            "${adapterStatus.key} [status=${adapterStatus.value.initializationState}, latency=${adapterStatus.value.latency}, description=${adapterStatus.value.description}]"
        AdsLogger.info(LOG_TAG, info)
    }

    // Clears the field after invoking it, so each `init` callback runs at most once.
    private fun invokeInitializationCallback() {
        initializationCallback?.invoke()
        initializationCallback = null
    }

    private companion object {
        private const val LOG_TAG = "DFP"
    }
}
