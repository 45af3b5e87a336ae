/*
 * A no-op opt-in video listener, including the reward callback. OguryRewardedAdapter.onDestroy
 * installs it so that SDK events after teardown reach these empty methods instead of the adapter.
 */
package com.drabenex.xmediator.mediation.ogury

import com.ogury.core.OguryError
import com.ogury.ed.OguryOptinVideoAdListener
import com.ogury.ed.OguryReward

class DummyOguryRewardAdListener : OguryOptinVideoAdListener {

    override fun onAdError(error: OguryError?) = Unit

    override fun onAdLoaded() = Unit

    override fun onAdDisplayed() = Unit

    override fun onAdClicked() = Unit

    override fun onAdClosed() = Unit

    override fun onAdRewarded(reward: OguryReward?) = Unit
}
