/*
 * Banner sizes a target view can ask for; mobile leaderboard is the only one.
 */
package com.drabenex.ads.core.space.domain

enum class EmbeddedTargetViewSize {
    MOBILE_LEADERBOARD
}
