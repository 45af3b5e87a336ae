package com.drabenex.xads.preloader.domain.model

/**
 * One ad to keep preloaded; loadTries counts the consecutive failed loads.
 */
data class PreloadConfiguration(
    val adType: AdType,
    val adUnit: String,
    val mediator: String,
    var loadTries: Int = 0
)
