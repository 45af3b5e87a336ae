/*
 * Both APS video formats extend BaseApsVideoPrebidder and differ only in their prebidder id and
 * slot id key.
 */
package com.drabenex.ads.prebidders.aps

internal class ApsInterstitialVideoPrebidder : BaseApsVideoPrebidder() {
    override val id = "aps_int_vid"
    override val slotIdKey = "aps_itt_video_sid"
}

internal class ApsRewardedPrebidder : BaseApsVideoPrebidder() {
    override val id = "aps_rew_vid"
    override val slotIdKey = "aps_video_sid"
}
