/*
 * Fakes an interstitial network adapter for the test server. load marks the ad available at once
 * and reports LOADED, and show opens TestFullscreenActivity. Every event the activity sends comes
 * back through notify. The status field is the only state: notify resets it to unavailable on a
 * terminal event before handing the event to the interface's notify.
 */
package com.drabenex.ads.testserver

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.FullscreenNetworkAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.NetworkAdapterEvent

class TestInterstitialAdapter : FullscreenNetworkAdapter<Unit> {

    override var eventCallback: ((NetworkAdapterEvent, CustomTrackingProperties?) -> Unit)? = null
    override var prebidCallback: ((data: AdSpaceEvent) -> Unit)? = null
    private var adStatus = AdStatus.UNAVAILABLE

    override fun load(context: Context, isDebug: Boolean, adConfig: AdSpaceConfiguration, requestBids: suspend () -> Unit) {
        // The context, debug flag, configuration and bid request are ignored, and loading always
        // succeeds.
        adStatus = AdStatus.AVAILABLE
        notify(NetworkAdapterEvent.LOADED)
    }

    override fun notify(event: NetworkAdapterEvent, properties: CustomTrackingProperties?) {
        // For example, Skip sends CANCELED and resets the status, and the Close button's delayed
        // COMPLETED resets it a second later. Closing silently sends nothing, so the status stays
        // AVAILABLE.
        if (event.hasAnyTypeOf(NetworkAdapterEvent.COMPLETED, NetworkAdapterEvent.CANCELED, NetworkAdapterEvent.FAILED_SHOW)) {
            adStatus = AdStatus.UNAVAILABLE
        }
        super.notify(event, properties)
    }

    /**
     * The lambda routes each button event into notify, so the status tracks what the screen
     * reports.
     */
    override fun show(activity: Activity) {
        activity.startActivity(
            TestFullscreenActivity.newIntent(activity) { notify(it) }
        )
    }

    override fun status(): AdStatus = adStatus

    override fun getExtraTrackingProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
        return CustomTrackingProperties.emptyTrackingProperties
    }

    /**
     * Membership test across the listed events. It uses enum equality, so order and duplicates
     * don't matter.
     */
    private fun NetworkAdapterEvent.hasAnyTypeOf(vararg types: NetworkAdapterEvent): Boolean =
        types.contains(this)

    override fun clear() {}
}
