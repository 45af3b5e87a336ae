/*
 * Contract a network's fullscreen ad must meet to be driven by FullscreenAdSpace.
 * FullscreenAdSpace sets both callbacks, calls load, status and show, and asks for extra tracking
 * properties for each event. It clears the adapter on dispose.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties

/**
 * A network's fullscreen ad. It reports what happens to the ad through notify.
 */
interface FullscreenNetworkAdapter<T> {
    /**
     * Carries ready-made prebid events; FullscreenAdSpace tracks them without adding extra
     * properties.
     */
    var prebidCallback: ((AdSpaceEvent) -> Unit)?
    var eventCallback: ((NetworkAdapterEvent, CustomTrackingProperties?) -> Unit)?

    fun load(context: Context, isDebug: Boolean, adConfig: AdSpaceConfiguration, requestBids: suspend () -> Unit)
    /**
     * FullscreenAdSpace calls this only while status is AVAILABLE.
     */
    fun show(activity: Activity)
    fun status(): AdStatus
    /**
     * Null means no extra properties; FullscreenAdSpace uses the empty set instead.
     */
    fun getExtraTrackingProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties?
    fun clear()

    /**
     * Does nothing while eventCallback is null, so events raised before hooking or after it is
     * cleared are dropped.
     */
    fun notify(event: NetworkAdapterEvent, properties: CustomTrackingProperties? = null) {
        eventCallback?.invoke(event, properties)
    }
}
