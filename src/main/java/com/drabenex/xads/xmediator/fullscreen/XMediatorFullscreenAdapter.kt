/*
 * Bridges the ads core's fullscreen adapter contract to the mediation SDK's FullscreenAd. load
 * builds a fresh FullscreenAd and registers this object as its listener, and each SDK callback is
 * passed on as a NetworkAdapterEvent through notify. Besides the current ad, the only shared state
 * is the reward flag: show resets it and onEarnedReward sets it, so a dismissal can tell a
 * rewarded view that paid out from one that did not. The expected order is load, then show once
 * status is available, with clear releasing the ad.
 */
package com.drabenex.xads.xmediator.fullscreen

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.FullscreenNetworkAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.NetworkAdapterEvent
import com.drabenex.xads.xmediator.getDynamicDeviceProperties
import com.drabenex.xmediator.core.api.FullscreenAd

/**
 * An XMediator fullscreen ad. Its dismissal completes it, or cancels a rewarded one that gave no
 * reward.
 */
internal class XMediatorFullscreenAdapter(
    private val activity: Activity,
    private val rewarded: Boolean
) : FullscreenNetworkAdapter<FullscreenAd>, FullscreenAd.Listener {

    override var prebidCallback: ((AdSpaceEvent) -> Unit)? = null
    override var eventCallback: ((NetworkAdapterEvent, CustomTrackingProperties?) -> Unit)? = null
    private var ad: FullscreenAd? = null
    private var rewardEarned = false

    override fun load(context: Context, isDebug: Boolean, adConfig: AdSpaceConfiguration, requestBids: suspend () -> Unit) {
        // FullscreenAd.destroy also drops its listener and cancels its pending load, so a late
        // callback from the old ad cannot reach this adapter.
        ad?.destroy()
        ad = FullscreenAd(activity, adConfig.id, rewarded).also {
            it.listener = this
            it.load()
        }
    }

    override fun show(activity: Activity) {
        // Reset on each show, so a reward earned in an earlier show does not make this one count
        // as completed.
        rewardEarned = false
        ad?.show(activity)
    }

    /**
     * UNAVAILABLE both before any load and after clear, since ad is null then.
     */
    override fun status(): AdStatus = if (ad?.isReady() == true) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE

    override fun getExtraTrackingProperties(adSpaceEventType: AdSpaceEventType) = getDynamicDeviceProperties(adSpaceEventType)

    override fun clear() {
        ad?.destroy()
        ad = null
    }

    override fun onLoaded(ad: FullscreenAd) = notify(NetworkAdapterEvent.LOADED)

    override fun onFailedToLoad(ad: FullscreenAd, error: String) =
        notify(NetworkAdapterEvent.FAILED_LOAD, CustomTrackingProperties.from(CustomTrackingProperties.ERROR to error))

    override fun onShowed(ad: FullscreenAd) = notify(NetworkAdapterEvent.SHOW)

    override fun onImpression(ad: FullscreenAd) = notify(NetworkAdapterEvent.IMPRESSION)

    override fun onClicked(ad: FullscreenAd) = Unit

    override fun onFailedToShow(ad: FullscreenAd, error: String) =
        notify(NetworkAdapterEvent.FAILED_SHOW, CustomTrackingProperties.from(CustomTrackingProperties.ERROR to error))

    override fun onEarnedReward(ad: FullscreenAd) {
        rewardEarned = true
    }

    override fun onDismissed(ad: FullscreenAd) {
        notify(NetworkAdapterEvent.CLOSED)
        // CLOSED always comes first. A rewarded ad dismissed before any onEarnedReward then gives
        // CANCELED, while an interstitial always gives CLOSED then COMPLETED.
        notify(if (rewarded && !rewardEarned) NetworkAdapterEvent.CANCELED else NetworkAdapterEvent.COMPLETED)
    }
}
