/*
 * Presents one AdSpace that creates, replaces and gates an inner AdSpace built by createSpace from
 * the current configuration. Capping is checked through isAdAllowed. The inner space is rebuilt
 * when none exists or when the configuration no longer equals the one last seen. Before the module
 * is initialized, show and preload only set pending flags, and resolvePendingActions replays them
 * later. Events from the inner space pass through DefaultObserver to the metrics updater and this
 * object's observers. When no inner space can be used, a synthetic failure event goes only to the
 * observers.
 */
package com.drabenex.ads.core.space.domain

import android.util.Log
import com.drabenex.ads.core.capping.action.IsAdAllowed
import com.drabenex.ads.core.capping.infrastructure.AdDisplayMetricsUpdater
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType.FAILED_LOAD
import com.drabenex.ads.core.space.domain.AdSpaceEventType.FAILED_SHOW
import com.drabenex.ads.core.space.domain.AdSpaceType.FULLSCREEN
import com.drabenex.ads.core.space.domain.AdStatus.DISABLED
import com.drabenex.ads.core.space.domain.AdStatus.UNAVAILABLE
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import com.drabenex.ads.core.utils.Observer

/**
 * Class meant to wrap an AdSpace instance and act as a single AdSpace handling the complexities of certifying if we
 * can show an AdSpace or not.
 *
 * The wrapped ad space is only (re)created when refreshing if the following is correct:
 *      1) The ad space was not created before
 *      2) The ad space configuration was updated
 *
 */
class DynamicAdSpace private constructor(
    private val moduleInitialized: () -> Boolean,
    private val getAdSpaceConfiguration: () -> AdSpaceConfiguration?,
    private val isAdAllowed: IsAdAllowed,
    private val adDisplayMetricsUpdater: AdDisplayMetricsUpdater,
    private val createSpace: (AdSpaceConfiguration) -> AdSpace?,
    private val type: AdSpaceType,
    private val observableSupport: ObservableSupport<AdSpaceEvent>
) : AdSpace, Observable<AdSpaceEvent> {

    private var lastConfiguration: AdSpaceConfiguration? = null
    private var pendingShow = false
    private var pendingPreload = false
    private val originalAdSpaceObserver: Observer<AdSpaceEvent> = DefaultObserver(this)

    private var adSpace: AdSpace? = null

    /**
     * Forwards inner-space events only while the last loaded configuration is non-null and
     * allowed; otherwise both the metrics updater and the outer observers miss the event.
     */
    private class DefaultObserver(val adSpace: DynamicAdSpace) : Observer<AdSpaceEvent> {
        override fun notify(event: AdSpaceEvent) {
            if (!adSpace.verifyIsAllowed(adSpace.lastConfiguration)) {
                return
            }

            adSpace.adDisplayMetricsUpdater.notify(event)
            adSpace.observableSupport.notify(event)
        }
    }

    constructor(
        moduleInitialized: () -> Boolean,
        getAdSpaceConfiguration: () -> AdSpaceConfiguration?,
        isAdAllowed: IsAdAllowed,
        adDisplayMetricsUpdater: AdDisplayMetricsUpdater,
        createSpace: (AdSpaceConfiguration) -> AdSpace?,
        type: AdSpaceType
    ) : this(
        moduleInitialized,
        getAdSpaceConfiguration,
        isAdAllowed,
        adDisplayMetricsUpdater,
        createSpace,
        type,
        ObservableSupport()
    )

    init {
        // If the module is already up, the inner space is created at construction, but only when
        // capping allows it.
        if (moduleInitialized()) {
            loadAdSpaceIfAllowed { config -> verifyIsAllowed(config) }
        }
    }

    override fun preload() {
        // Preload passes verifyCapped = false, so a capped configuration still gets an inner space
        // to preload into.
        refreshAdSpaceOr(verifyCapped = false) {
            pendingPreload = true
        }
        when (adSpace) {
            null -> notifyInvalidSpace(FAILED_LOAD)
            else -> adSpace?.preload()
        }
    }

    override fun status(): AdStatus {
        if (!moduleInitialized()) {
            return UNAVAILABLE
        }

        // Reloads the ad space if needed, verifying capping.
        refreshAdSpace(verifyCapped = true)

        // DISABLED covers every case where no inner space exists, such as a null configuration or
        // a capped one during loading.
        return adSpace?.status() ?: DISABLED
    }

    override fun show() {
        refreshAdSpaceOr {
            // Only non-FULLSCREEN shows are queued for resolvePendingActions; a fullscreen show
            // requested before initialization is not replayed.
            pendingShow = type != FULLSCREEN
        }
        when {
            !verifyIsAllowed(getAdSpaceConfiguration()) -> notifyInvalidSpace(FAILED_SHOW)
            adSpace == null -> notifyInvalidSpace(FAILED_SHOW)
            else -> adSpace?.show()
        }
    }

    override fun update(properties: AppCustomTrackingProperties) {
        adSpace?.update(properties)
    }

    override fun dispose() {
        pendingShow = false
        pendingPreload = false
        adSpace?.dispose()
    }

    /**
     * Refreshes when the module is initialized; otherwise runs action, which records the request
     * as pending.
     */
    private fun refreshAdSpaceOr(verifyCapped: Boolean = true, action: () -> Unit) =
        if (moduleInitialized()) {
            refreshAdSpace(verifyCapped)
        } else {
            action()
        }

    private fun refreshAdSpace(verifyCapped: Boolean) {
        if (shouldLoadAdSpace()) {
            // This runs only when shouldLoadAdSpace is true, so an unchanged configuration with an
            // existing space keeps the current instance.
            loadAdSpaceIfAllowed { config ->
                verifyIsAllowed(config).run {
                    // Capping is always evaluated and logged; with verifyCapped false the result
                    // is ignored, e.g. isAdAllowed false still yields true.
                    if (verifyCapped) this else true
                }
            }
        }
    }

    private fun loadAdSpaceIfAllowed(shouldCreateAdSpace: (config: AdSpaceConfiguration) -> Boolean) {
        // The old space loses its observer and is disposed before replacement, so its late events
        // are not forwarded.
        clearPreviousAdSpace()
        getAdSpaceConfiguration().also { config ->
            lastConfiguration = config
            adSpace = if (config != null && shouldCreateAdSpace(config))
                createAdSpace(config)
            else null
        }
    }

    private fun verifyIsAllowed(adSpaceConfig: AdSpaceConfiguration?) = adSpaceConfig?.let {
        isAdAllowed(it).also { status -> Log.d("Capped", "Capped status: $status") }
    } ?: false

    /**
     * Attaches the forwarding observer to the new inner space; a null result from createSpace gets
     * no observer.
     */
    private fun createAdSpace(adSpaceConfig: AdSpaceConfiguration) =
        createSpace(adSpaceConfig).apply { this?.addObserver(originalAdSpaceObserver) }

    private fun shouldLoadAdSpace() =
        adSpace == null || configurationWasUpdated()

    private fun clearPreviousAdSpace() = adSpace?.run {
        removeObserver(originalAdSpaceObserver)
        dispose()
    }

    fun resolvePendingActions() {
        if (!moduleInitialized()) {
            return
        }

        when {
            // A pending show wins over a pending preload; if both are set, the preload flag stays
            // set until a later call. Either branch reloads unconditionally, replacing any
            // existing space.
            pendingShow -> {
                pendingShow = false
                loadAdSpaceIfAllowed { config -> verifyIsAllowed(config) }
                adSpace?.show()
            }
            pendingPreload -> {
                pendingPreload = false
                loadAdSpaceIfAllowed { config -> verifyIsAllowed(config) }
                adSpace?.preload()
            }
        }
    }

    /**
     * Sends the event straight to the outer observers, skipping the metrics updater. The
     * configuration has only empty fields because no real one applies.
     */
    private fun notifyInvalidSpace(event: AdSpaceEventType) =
        observableSupport.notify(
            AdSpaceEvent(
                event,
                AdSpaceConfiguration("", "", "", "")
            )
        )

    /**
     * Compared with equals, so a newly fetched but equal configuration does not count as an
     * update.
     */
    private fun configurationWasUpdated() = lastConfiguration != getAdSpaceConfiguration()

    override fun addObserver(observer: Observer<AdSpaceEvent>) {
        observableSupport.addObserver(observer)
    }

    override fun clearObservers() {
        observableSupport.clearObservers()
    }

    override fun removeObserver(observer: Observer<AdSpaceEvent>) {
        observableSupport.removeObserver(observer)
    }
}
