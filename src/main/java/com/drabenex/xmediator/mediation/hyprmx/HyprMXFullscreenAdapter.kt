/*
 * Adapts one HyprMX Placement to the core's RewardedAdapter base, which serves interstitials and
 * rewarded ads alike. onLoad attaches the listener and loads, isReady asks the placement, onShow
 * shows it, and onDestroy detaches the listener. The listener forwards load results to
 * loadListener. Display, impression, close and show failures go to showListener, and rewards go to
 * rewardListener.
 */
package com.drabenex.xmediator.mediation.hyprmx

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementListener

/**
 * An interstitial or rewarded ad of one HyprMX placement.
 */
internal class HyprMXFullscreenAdapter(loadParams: HyprMXLoadParams) : RewardedAdapter() {

    /**
     * Built once per adapter, so each adapter loads and shows a single placement id.
     */
    private val placement = Placement(loadParams.placementId)

    override fun isReady(): Boolean = placement.isAdAvailable

    override fun onLoad() {
        placement.setListener(listener)
        placement.load()
    }

    /**
     * The activity is not passed on; the placement shows itself.
     */
    override fun onShow(activity: Activity) = placement.show()

    override fun onDestroy() = placement.setListener(null)

    private val listener = object : PlacementListener {
        override fun onAdLoaded() {
            loadListener?.onLoaded()
        }

        override fun onAdFailedToLoad(error: String) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorMessage = error))
        }

        override fun onAdDisplayed() {
            showListener?.onShowed()
        }

        override fun onAdImpression() {
            showListener?.onNetworkImpression()
        }

        override fun onAdRewarded() {
            rewardListener?.onEarnReward()
        }

        override fun onAdClosed() {
            showListener?.onDismissed()
        }

        override fun onAdFailedToShow(error: String) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = error))
        }
    }
}
