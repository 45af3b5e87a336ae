/*
 * Drives one Chartboost fullscreen ad through the onLoad, onShow and onDestroy overrides and turns
 * the ad's callbacks into load, show and reward events for the listeners set on the adapter.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import com.chartboost.sdk.FullscreenAd
import com.chartboost.sdk.FullscreenAdListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

/**
 * An interstitial or rewarded ad of one Chartboost location.
 */
internal class ChartboostFullscreenAdapter(loadParams: ChartboostLoadParams) : RewardedAdapter() {

    /**
     * Created with the adapter, so the location and mediation info stay fixed for its whole life.
     */
    private val ad = FullscreenAd(loadParams.adLocation, loadParams.mediation)

    override fun isReady(): Boolean = ad.isAdAvailable

    override fun onLoad() {
        ad.setListener(listener)
        ad.load()
    }

    /**
     * The activity is not passed on; the ad is shown without it.
     */
    override fun onShow(activity: Activity) = ad.show()

    /**
     * Only detaches the listener; the ad object itself is left as it is.
     */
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
