/*
 * Connects one Ogury opt-in video ad to the mediator's RewardedAdapter contract. onLoad claims the
 * ad unit id, creates the ad with the private listener and loads it. Listener events are then
 * routed to loadListener, showListener or rewardListener. onShow and isReady need onLoad to have
 * created the ad. onDestroy releases the id and installs a no-op listener. The reward is passed on
 * at most once per instance.
 */
package com.drabenex.xmediator.mediation.ogury

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ogury.utils.ogury
import com.ogury.core.OguryError
import com.ogury.ed.OguryOptinVideoAd
import com.ogury.ed.OguryOptinVideoAdListener
import com.ogury.ed.OguryReward

class OguryRewardedAdapter(
    private val loadParams: OguryLoadParams,
    private val applicationContext: Context
) : RewardedAdapter() {

    private lateinit var rewarded: OguryOptinVideoAd
    private var wasAdded = false
    /**
     * Limits onEarnReward to one call per adapter even if the SDK reports the reward more than
     * once. Nothing resets it, so a new adapter is needed for a new reward.
     */
    private var rewardGiven = false

    /**
     * For example, adunitId "abc" with test true gives "abc_test". Both claim and release call
     * this method, so they use the same string.
     */
    private fun adunitId(): String = if (loadParams.test) { loadParams.adunitId + "_test" } else { loadParams.adunitId }

    override fun isReady(): Boolean = rewarded.isLoaded()

    override fun onLoad() {
        val adunitId = adunitId()
        // A duplicate id fails immediately with ALREADY_LOADED and creates no ad, so wasAdded
        // stays false and onDestroy will not free the other instance's claim.
        if (adunitsInUse.contains(adunitId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(description = "ALREADY_LOADED"))
            return
        }
        wasAdded = true
        adunitsInUse.add(adunitId)

        rewarded = OguryOptinVideoAd(applicationContext, adunitId)
        rewarded.setListener(optinVideoListener)
        rewarded.setAdImpressionListener {
            showListener?.onNetworkImpression()
        }
        rewarded.load()
    }

    override fun onShow(activity: Activity) {
        rewarded.show()
    }

    override fun onDestroy() {
        if (wasAdded) {
            adunitsInUse.remove(adunitId())
        }
        // Guards the lateinit field, which stays unset when onLoad rejected a duplicate id.
        if (::rewarded.isInitialized) {
            rewarded.setListener(DummyOguryRewardAdListener())
        }
    }

    private val optinVideoListener = object : OguryOptinVideoAdListener {
        override fun onAdLoaded() {
            loadListener?.onLoaded()
        }

        // While loadListener is non-null, an error counts as a load failure. Otherwise it counts
        // as a show failure, and with neither listener set it is only logged.
        override fun onAdError(error: OguryError) {
            XMediatorLogger.warning(Category.ogury) { "Ogury rewarded onAdError: ${error.errorCode}" }

            when {
                loadListener != null -> {
                    loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode))
                }
                showListener != null -> {
                    showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode))
                }
                else -> Unit
            }
        }

        override fun onAdDisplayed() {
            showListener?.onShowed()
        }

        override fun onAdClosed() {
            showListener?.onDismissed()
        }

        override fun onAdClicked() {
            showListener?.onClicked()
        }

        override fun onAdRewarded(reward: OguryReward) {
            if (!rewardGiven) {
                rewardListener?.onEarnReward()
                rewardGiven = true
            }
        }
    }

    /**
     * This set is separate from the interstitial adapter's set, so the same id can be live as an
     * interstitial and as a rewarded ad at once.
     */
    companion object {
        // Ad unit ids that currently have a live ad instance, used to reject duplicate loads
        private val adunitsInUse = HashSet<String>()
    }
}
