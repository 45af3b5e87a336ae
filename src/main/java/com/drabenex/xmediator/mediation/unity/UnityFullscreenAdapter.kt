/*
 * Adapts one Unity Ads FullscreenAd to the core's RewardedAdapter base, used for both
 * interstitials and rewarded ads. onLoad attaches the listener and loads, isReady asks the ad,
 * onShow presents it, and onDestroy detaches the listener. The listener sends load results to
 * loadListener. Display, impression, close and show failures go to showListener, and rewards go to
 * rewardListener.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.unity3d.ads.FullscreenAd
import com.unity3d.ads.FullscreenAdListener

/**
 * An interstitial or rewarded ad of one Unity Ads placement.
 */
internal class UnityFullscreenAdapter(loadParams: UnityLoadParams) : RewardedAdapter() {

    /**
     * Built once per adapter, so each adapter serves a single placement id.
     */
    private val ad = FullscreenAd(loadParams.placementId)

    override fun isReady(): Boolean = ad.isAdAvailable

    override fun onLoad() {
        ad.setListener(listener)
        ad.load()
    }

    /**
     * The activity passed in is handed to the SDK to present the ad.
     */
    override fun onShow(activity: Activity) = ad.show(activity)

    override fun onDestroy() = ad.setListener(null)

    private val listener = object : FullscreenAdListener {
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
