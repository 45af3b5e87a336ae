package com.drabenex.ads.manager.domain

/**
 * The ad servers by the names the configuration gives them.
 */
enum class AdServer {
    admob,
    dfp,
    aps_dfp,
    test,
    xmediator
}
