/*
 * Drives a FullscreenNetworkAdapter as an AdAdapter. init hooks both network callbacks. Network
 * events are mapped to ad-space types, get the network's extra properties for that type, and then
 * take the tracker-then-observers path. Prebid events arrive already built and take that path
 * directly. preload reports REQUESTED and starts the network load; show reports INTENTION_SHOW and
 * then either shows or reports FAILED_SHOW.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.space.domain.adapter.AdAdapter
import com.drabenex.ads.core.space.domain.getApplicationContext
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport

/**
 * A fullscreen space over one network adapter: the adapter's events become ad-space events, each
 * tracked and then told to the observers. It shows on the target's activity.
 */
class FullscreenAdSpace(
    private val networkAdapter: FullscreenNetworkAdapter<*>,
    private val targetConfig: AdTargetConfig,
    private val adConfig: AdSpaceConfiguration,
    private val tracker: Tracker,
    private val isDebug: Boolean,
    private val observableSupport: ObservableSupport<AdSpaceEvent> = ObservableSupport()
) : AdAdapter, Observable<AdSpaceEvent> by observableSupport {

    /**
     * Hooked at construction, so both callbacks are in place before any preload; they replace
     * whatever the network adapter held.
     */
    init {
        networkAdapter.eventCallback = { event, properties -> notify(event.toAdSpaceEventType(), properties) }
        // This resolves to the AdSpaceEvent overload, so prebid events are tracked as built,
        // without extra properties.
        networkAdapter.prebidCallback = ::notify
    }

    override fun status(): AdStatus = networkAdapter.status()

    override fun preload() {
        notify(AdSpaceEventType.REQUESTED)
        // The empty requestBids adds no bidding of its own; in DfpInterstitialAdapter the first
        // step then does nothing before its own prebid.
        networkAdapter.load(targetConfig.getApplicationContext(), isDebug, adConfig) {}
    }

    /**
     * Without a loaded ad, the show fails with the reason not_ready.
     */
    override fun show() {
        // INTENTION_SHOW is sent on every call, even when the ad is not ready.
        notify(AdSpaceEventType.INTENTION_SHOW)
        // In DfpInterstitialAdapter, status is AVAILABLE only while an interstitial is held.
        if (status() == AdStatus.AVAILABLE) {
            // Requires the target to be a FullscreenAdTargetConfig, which FullscreenAdSpaceFactory
            // passes.
            networkAdapter.show((targetConfig as FullscreenAdTargetConfig).currentActivity)
        } else {
            notify(AdSpaceEventType.FAILED_SHOW, CustomTrackingProperties.from(
                CustomTrackingProperties.REASON to CustomTrackingProperties.NOT_READY
            ))
        }
    }

    override fun setCustomProperties(properties: CustomTrackingProperties) {
        tracker.customTrackingProperties = properties
    }

    override fun dispose() {
        // Observers are dropped before the network is cleared, so anything reported after this
        // reaches only the tracker.
        clearObservers()
        networkAdapter.clear()
    }

    private fun notify(type: AdSpaceEventType, properties: CustomTrackingProperties? = null) {
        // The network may add properties for each event type; DfpInterstitialAdapter adds the
        // bids' CPMs plus what googleCustomTrackingProperties gives.
        val extra = networkAdapter.getExtraTrackingProperties(type) ?: CustomTrackingProperties.emptyTrackingProperties
        // For example, FAILED_SHOW with reason not_ready plus the CPM properties yields one set
        // holding both.
        notify(AdSpaceEvent(type, adConfig, (properties ?: CustomTrackingProperties.emptyTrackingProperties) + extra))
    }

    private fun notify(event: AdSpaceEvent) {
        tracker.notify(event)
        observableSupport.notify(event)
    }

    /**
     * CLOSED, the ad leaving the screen, becomes HIDDEN; COMPLETED and CANCELED tell how it ended.
     */
    private fun NetworkAdapterEvent.toAdSpaceEventType() = when (this) {
        // A when expression over the enum must be exhaustive, so a new NetworkAdapterEvent
        // constant fails to compile until it is mapped here.
        NetworkAdapterEvent.LOADED -> AdSpaceEventType.LOADED
        NetworkAdapterEvent.FAILED_LOAD -> AdSpaceEventType.FAILED_LOAD
        NetworkAdapterEvent.SHOW -> AdSpaceEventType.SHOW
        NetworkAdapterEvent.FAILED_SHOW -> AdSpaceEventType.FAILED_SHOW
        NetworkAdapterEvent.IMPRESSION -> AdSpaceEventType.IMPRESSION
        NetworkAdapterEvent.CLOSED -> AdSpaceEventType.HIDDEN
        NetworkAdapterEvent.COMPLETED -> AdSpaceEventType.COMPLETED
        NetworkAdapterEvent.CANCELED -> AdSpaceEventType.CANCELED
    }
}
