/*
 * Lists the phases of one fullscreen ad; allowedToLoad is false only while a load is pending,
 * ready or showing, which blocks a second load.
 */
package com.drabenex.xads.sponsored.domain.model

sealed class RewardedState(val allowedToLoad: Boolean) {
    object Created: RewardedState(true)
    object Loading: RewardedState(false)
    object FailedToLoad: RewardedState(true)
    object ReadyToShow: RewardedState(false)
    object Showing: RewardedState(false)
    object FailedToShow: RewardedState(true)
    object Closed: RewardedState(true)
    object Canceled: RewardedState(true)
}
