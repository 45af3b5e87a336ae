package com.drabenex.xmediator.core.domain.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

fun interface RewardListener {
    fun onEarnReward()
}

/**
 * A fullscreen ad that rewards the user; it can stand in for an interstitial.
 */
abstract class RewardedAdapter : InterstitialAdapter() {
    var rewardListener: RewardListener? = null
}
