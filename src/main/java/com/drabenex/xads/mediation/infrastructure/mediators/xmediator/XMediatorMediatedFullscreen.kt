/*
 * The load and show listeners are kept in fields set by load and show, and the SDK callbacks
 * forward to them; a callback arriving before the matching call is dropped, as its field is still
 * null. Every event carries the mediator and ad unit properties, and failures add the SDK's error
 * text.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.xmediator

import android.app.Activity
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.xads.mediation.domain.model.FullscreenLoadEventListener
import com.drabenex.xads.mediation.domain.model.FullscreenShowEventListener
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xmediator.core.api.FullscreenAd

/**
 * An XMediator interstitial or rewarded ad. As with the other mediators, the impression of a
 * rewarded ad is its reward, and closing it unrewarded is a cancel.
 */
internal class XMediatorMediatedFullscreen(
    private val activity: Activity,
    adUnit: String,
    private val rewarded: Boolean
) : MediatedFullscreen, FullscreenAd.Listener {
    private val properties = XMediatorMediator.properties(adUnit)
    private val ad = FullscreenAd(activity, adUnit, rewarded).also { it.listener = this }
    private var loadEventListener: FullscreenLoadEventListener? = null
    private var showEventListener: FullscreenShowEventListener? = null
    private var rewardEarned = false

    override fun load(loadEventListener: FullscreenLoadEventListener) {
        // Stored before ad.load so callbacks fired during loading find the listener.
        this.loadEventListener = loadEventListener
        loadEventListener.onRequested(properties)
        ad.load()
    }

    override fun show(showEventListener: FullscreenShowEventListener) {
        this.showEventListener = showEventListener
        // Reset on each show so a reward from an earlier showing cannot turn this dismissal into a
        // close.
        rewardEarned = false
        ad.show(activity)
    }

    override fun isReady(): Boolean = ad.isReady()

    override fun onLoaded(ad: FullscreenAd) {
        loadEventListener?.onLoaded(properties)
    }

    override fun onFailedToLoad(ad: FullscreenAd, error: String) {
        loadEventListener?.onFailedToLoad(properties + (CustomTrackingProperties.ERROR to error))
    }

    override fun onShowed(ad: FullscreenAd) {
        showEventListener?.onShow(properties)
    }

    override fun onImpression(ad: FullscreenAd) {
        // For a rewarded ad the SDK impression is ignored; onImpression is then sent only from
        // onEarnedReward.
        if (!rewarded) showEventListener?.onImpression(properties)
    }

    override fun onEarnedReward(ad: FullscreenAd) {
        rewardEarned = true
        showEventListener?.onImpression(properties)
    }

    override fun onClicked(ad: FullscreenAd) {
        showEventListener?.onClicked(properties)
    }

    override fun onFailedToShow(ad: FullscreenAd, error: String) {
        showEventListener?.onFailedToShow(properties + (CustomTrackingProperties.ERROR to error))
    }

    override fun onDismissed(ad: FullscreenAd) {
        // Example: a rewarded ad dismissed before onEarnedReward sends onCancel; dismissed after
        // it, or any interstitial, sends onClose.
        if (rewarded && !rewardEarned) showEventListener?.onCancel(properties) else showEventListener?.onClose(properties)
    }
}
