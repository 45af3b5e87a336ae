/*
 * Wraps one Vungle FullscreenAd for the mediation layer. onLoad attaches a single listener and
 * starts the load. That listener turns each Vungle callback into the matching call on the load,
 * show or reward listener inherited from RewardedAdapter. onDestroy detaches it, so later Vungle
 * callbacks reach no listener.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.vungle.warren.FullscreenAd
import com.vungle.warren.FullscreenAdListener

/**
 * An interstitial or rewarded ad of one Vungle placement.
 */
internal class VungleFullscreenAdapter(loadParams: VungleLoadParams) : RewardedAdapter() {

    private val ad = FullscreenAd(loadParams.placementId)

    override fun isReady(): Boolean = ad.isAdAvailable

    override fun onLoad() {
        // The listener is attached before load() so the load callbacks have a receiver from the
        // start.
        ad.setListener(listener)
        ad.load()
    }

    override fun onShow(activity: Activity) = ad.show()

    override fun onDestroy() = ad.setListener(null)

    /**
     * Property initializers run in declaration order during construction, so this is set before
     * onLoad can ever read it, even though it is declared below.
     */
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
