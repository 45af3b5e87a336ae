/*
 * Wraps an EmbeddedNetworkAdapter and hooks its event callback on each load. Status follows LOADED
 * and FAILED_LOAD before each event is passed on, and dispose unhooks the callback before the
 * network adapter is torn down.
 */
package com.drabenex.ads.core.space.domain.adapter

import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties

/**
 * Loads a network's banner and keeps its status: AVAILABLE from LOADED until a failed load or
 * dispose.
 */
class EmbeddedAdAdapterLoader(private val networkAdapter: EmbeddedNetworkAdapter) {

    val adConfiguration get() = networkAdapter.adConfig

    /**
     * Starts UNAVAILABLE; only load's callback and dispose change it.
     */
    var status = AdStatus.UNAVAILABLE
        private set

    fun load(onEvent: (AdSpaceEventType, CustomTrackingProperties?) -> Unit) {
        // Replaces any callback set by an earlier load, so only the latest onEvent receives
        // events.
        networkAdapter.eventCallback = { type, properties ->
            when (type) {
                // Status is updated before onEvent runs, so a listener reacting to LOADED already
                // sees AVAILABLE.
                AdSpaceEventType.LOADED -> status = AdStatus.AVAILABLE
                AdSpaceEventType.FAILED_LOAD -> status = AdStatus.UNAVAILABLE
                else -> Unit
            }
            onEvent(type, properties)
        }
        // The callback is set first, so an event raised during load already reaches onEvent.
        networkAdapter.load()
    }

    fun dispose() {
        // Cleared before the network adapter's dispose, so nothing it reports while tearing down
        // reaches the listener or changes status.
        networkAdapter.eventCallback = null
        status = AdStatus.UNAVAILABLE
        networkAdapter.dispose()
    }
}
