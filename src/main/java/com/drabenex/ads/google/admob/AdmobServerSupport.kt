/*
 * Connects the Google Mobile Ads SDK to the ad framework's server contract by building one
 * embedded and one fullscreen space factory, each shaped by the caller's configurator, and by
 * running SDK initialization. init stores a one-shot callback, optionally turns off mediation
 * adapter start-up, then calls MobileAds.initialize. The SDK's completion listener sets the ready
 * flag, logs the adapters that report READY and fires the stored callback. isReady turns true only
 * after that listener has run and never turns back to false.
 */
package com.drabenex.ads.google.admob

import android.app.Activity
import com.drabenex.ads.core.config.ServerSupport
import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.space.domain.adapter.AdAdapterFactory
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.EmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.infrastructure.FullscreenAdSpaceFactory
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapterFactory
import com.drabenex.xads.logger.AdsLogger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus

internal class AdmobServerSupport(
    private val trackingService: TrackingService,
    private val debug: Boolean,
    private val disableAdapterInitialization: Boolean,
    configurator: (AdmobServerConfigurator.() -> Unit)
) : ServerSupport {

    /**
     * Built once at construction by running the configurator lambda on a new
     * DefaultAdmobServerConfigurator; both factory methods pass their adapter factories through
     * it.
     */
    private val configuration = DefaultAdmobServerConfigurator().apply(configurator)
    override val adServer: AdServer = AdServer.admob

    private var readyToUse = false
    /**
     * If init runs twice before completion, the second callback replaces the first, so only the
     * second is invoked.
     */
    private var initializationCallback: ((() -> Unit)?) = null
    /**
     * Counts runs of the completion listener and is read only for the log line.
     */
    private var initCount = 0

    override val isReady: Boolean
        get() = readyToUse

    override fun init(activity: Activity, initializationCallback: () -> Unit) {
        this.initializationCallback = initializationCallback
        init(activity)
    }

    /**
     * Wraps a single configured adapter factory, so the returned list always has exactly one
     * element.
     */
    override fun createEmbeddedAdSpacesFactories(): List<EmbeddedAdSpaceFactory> =
        listOf(AdmobEmbeddedAdAdapterFactory(trackingService, debug))
            .map { configuration.applyEmbeddedConfiguration(it) }
            .map { embeddedAdAdapterFactory ->
                EmbeddedAdSpaceFactory(embeddedAdAdapterFactory, embeddedAdSpaceAdServerCallback(AdServer.admob))
            }

    override fun createFullscreenAdSpaceFactories(): List<FullscreenAdSpaceFactory> =
        listOf(AdmobFullscreenAdAdapterFactory(trackingService, debug))
            .map { configuration.applyFullscreenConfiguration(it) }
            .map { fullscreenAdAdapterFactory ->
                FullscreenAdSpaceFactory(fullscreenAdAdapterFactory, fullscreenAdSpaceAdServerCallback(AdServer.admob))
            }

    private fun init(activity: Activity) {
        AdsLogger.info("Admob", "===> Initializing")
        // Runs before MobileAds.initialize so that the disable applies to this initialization.
        checkAndDisableAdapterInitialization(activity)
        MobileAds.initialize(activity) { initializationStatus ->
            this.readyToUse = true
            this.initCount++
            AdsLogger.info("Admob", "===> On initialization completion: $initCount")
            logReadyAdapters(initializationStatus)
            invokeInitializationCallback()
        }
    }

    private fun checkAndDisableAdapterInitialization(activity: Activity) {
        if (disableAdapterInitialization) {
            AdsLogger.debug("Admob", "===> Disable Mediation Adapter Initialization")
            MobileAds.disableMediationAdapterInitialization(activity)
        }
    }

    /**
     * Example: a status map with three adapters, two of them READY, logs those two entries and
     * then "Ready adapters: 2"; adapters that are not READY are never logged.
     */
    private fun logReadyAdapters(initializationStatus: InitializationStatus) {
        initializationStatus.adapterStatusMap
            .filter { it.value.initializationState == AdapterStatus.State.READY }
            .also { readyAdapters -> readyAdapters.forEach(::logAdapterStatus) }
            .size
            .also { AdsLogger.info("Admob", "Ready adapters: $it") }
    }

    private fun logAdapterStatus(adapterStatus: Map.Entry<String, AdapterStatus>) {
        AdsLogger.info(
            "Admob",
            "${adapterStatus.key} " +
                "[status=${adapterStatus.value.initializationState}, " +
                "latency=${adapterStatus.value.latency}, " +
                "description=${adapterStatus.value.description}]"
        )
    }

    private fun invokeInitializationCallback() {
        // Setting the field to null after the call makes the callback fire at most once per init;
        // later completions find null and invoke nothing.
        this.initializationCallback?.invoke()
        this.initializationCallback = null
    }
}
