/*
 * Callbacks a banner reports during its life, each carrying the tracking properties of that event.
 */
package com.drabenex.xads.mediation.domain.model

interface BannerEventListener {
    fun onBannerRequested(properties: Map<String, Any>)
    fun onBannerLoaded(properties: Map<String, Any>)
    fun onBannerFailed(properties: Map<String, Any>)
    fun onBannerClicked(properties: Map<String, Any>)
    fun onBannerImpression(properties: Map<String, Any>)
}
