/*
 * Show events of one adapter; FullscreenAd forwards all five, Banner only impression and click.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

interface AdapterShowListener {
    fun onShowed()

    fun onNetworkImpression()

    fun onClicked()

    fun onDismissed()

    fun onFailedToShow(error: AdapterShowError)
}
