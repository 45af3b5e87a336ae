package com.drabenex.xads.preloader.infrastructure.services

import com.drabenex.xads.mediation.domain.model.FullscreenShowEventListener

/**
 * Passes every show event on; an ad that closes, is canceled or fails to show is consumed.
 */
class FullscreenAdShowListener(
    private val showEventListener: FullscreenShowEventListener,
    private val ad: FullscreenAd
) : FullscreenShowEventListener by showEventListener {

    override fun onFailedToShow(properties: Map<String, Any>) {
        showEventListener.onFailedToShow(properties)
        ad.consumeAd()
    }

    override fun onClose(properties: Map<String, Any>) {
        showEventListener.onClose(properties)
        ad.consumeAd()
    }

    override fun onCancel(properties: Map<String, Any>) {
        showEventListener.onCancel(properties)
        ad.consumeAd()
    }
}
