/*
 * Outcomes of asking for a preloaded ad; only Ready carries the ad itself.
 */
package com.drabenex.xads.preloader.domain.services

sealed class PreloadResult {
    class Ready(val ad: Ad) : PreloadResult()
    object Presenting : PreloadResult()
    object NotReady : PreloadResult()
    object NotAvailable : PreloadResult()
    object NotRequested : PreloadResult()
}
