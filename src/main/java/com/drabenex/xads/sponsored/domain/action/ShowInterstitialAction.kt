/*
 * Shows the stored interstitial for a space name. Every call first tracks an intention-to-show
 * event. It then resolves the configuration and shows the view model stored under the
 * name-and-configuration key, handing it the tracker, listener and lifecycle owner.
 */
package com.drabenex.xads.sponsored.domain.action

import androidx.lifecycle.LifecycleOwner
import com.drabenex.xads.sponsored.domain.model.FullscreenConfiguration
import com.drabenex.xads.sponsored.domain.model.TrackingEvent
import com.drabenex.xads.sponsored.domain.repository.FullscreenRepository
import com.drabenex.xads.sponsored.domain.service.AdConfigurationService

class ShowInterstitialAction(
    private val fullscreenRepository: FullscreenRepository,
    private val trackEventAction: TrackEventAction,
    private val adConfigurationService: AdConfigurationService
) {

    operator fun invoke(
        spaceName: String,
        interstitialShowListener: ShowFullscreenListener,
        lifecycleOwner: LifecycleOwner
    ) {
        trackEventAction.execute(TrackingEvent.IntentionShow())
        // The let block yields null both when the configuration is missing and when the repository
        // has no view model for the key. Either case ends in trackFailed.
        adConfigurationService.get(spaceName)?.let { fullscreenConfig ->
            fullscreenRepository.getByKey(getFullscreenKey(spaceName, fullscreenConfig))
                ?.show(trackEventAction, interstitialShowListener, lifecycleOwner)

        } ?: trackFailed(interstitialShowListener)
    }

    private fun trackFailed(interstitialShowListener: ShowFullscreenListener) {
        // This follows the IntentionShow event already sent, so a failed attempt records both
        // events before the listener hears of the failure.
        trackEventAction.execute(TrackingEvent.NotRequested())
        interstitialShowListener.onFailedToShow()
    }

    private fun getFullscreenKey(
        spaceName: String,
        fullscreenConfig: FullscreenConfiguration,
    ): FullscreenRepository.FullscreenKey {
        return FullscreenRepository.FullscreenKey(spaceName, fullscreenConfig)
    }
}
