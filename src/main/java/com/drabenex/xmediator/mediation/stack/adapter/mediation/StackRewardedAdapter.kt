/*
 * Adapts a BidMachine rewarded ad to the core RewardedAdapter along the same path as the
 * interstitial. onLoad creates a RewardedAd, attaches the listener and loads the stored request.
 * isReady defers to canShow, and onDestroy releases the request and the ad. The listener maps
 * load, show, click, close and reward events onto loadListener, showListener and rewardListener.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.stack

import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError

class StackRewardedAdapter(private val rewardedRequest: RewardedRequest, private val applicationContext: Context) : RewardedAdapter() {

    private var rewardedAd: RewardedAd? = null

    override fun onLoad() {
        rewardedAd = RewardedAd(applicationContext)
        rewardedAd?.apply {
            setListener(listener)
            load(rewardedRequest)
        }
    }

    /**
     * Returns false when no ad has been created, since a null canShow result does not equal true.
     */
    override fun isReady(): Boolean {
        return rewardedAd?.canShow() == true
    }

    override fun onShow(activity: Activity) {
        rewardedAd?.show()
    }

    override fun onDestroy() {
        rewardedRequest.destroy()
        rewardedAd?.destroy()
    }

    private val listener = object : RewardedListener {

        // The creative id is read here from the loaded ad's own auction result, not from the
        // request as in the other callbacks.
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            loadListener?.onLoaded(rewardedAd.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(rewardedAd: RewardedAd, bmError: BMError) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(bmError.code, bmError.message))
        }

        // Each impression sends onShowed first, then onNetworkImpression.
        override fun onAdImpression(rewardedAd: RewardedAd) {
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(rewardedAd: RewardedAd) {
            showListener?.onClicked()
        }

        // Logs the expiry, then reports a show failure that carries only the message "expired".
        override fun onAdExpired(rewardedAd: RewardedAd) {
            XMediatorLogger.warning(Category.stack) { "onAdExpired: ${rewardedRequest.auctionResult?.creativeFormat}-${rewardedRequest.auctionResult?.id}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "expired"))
        }

        override fun onAdShowFailed(rewardedAd: RewardedAd, bmError: BMError) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(bmError.code, bmError.message))
        }

        override fun onAdClosed(rewardedAd: RewardedAd, finish: Boolean) {
            showListener?.onDismissed()
        }

        // The reward is forwarded with no amount or type, as onEarnReward takes no arguments here.
        override fun onAdRewarded(rewardedAd: RewardedAd) {
            rewardListener?.onEarnReward()
        }
    }
}
