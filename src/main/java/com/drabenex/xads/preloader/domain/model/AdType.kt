/*
 * Fullscreen ad kinds the preloader handles, each with its type string.
 */
package com.drabenex.xads.preloader.domain.model

enum class AdType(val type: String) {
    Rewarded("rewarded"),
    Interstitial("interstitial"),
    Survey("survey")
}
