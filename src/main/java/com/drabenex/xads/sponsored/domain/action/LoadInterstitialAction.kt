/*
 * Loads the interstitial for a space name, reusing a stored view model when one exists. execute
 * resolves the fullscreen configuration, and getInterstitial first looks in the repository under a
 * key built from the name and configuration. Only on a miss does it ask the mediation service for
 * a new view model from the configuration's ad unit and mediator, then saves it under the same
 * key. The result is told to load with the listener. With no configuration or no view model
 * nothing loads, and the listener is not called.
 */
package com.drabenex.xads.sponsored.domain.action

import android.app.Activity
import com.drabenex.xads.sponsored.domain.model.FullscreenConfiguration
import com.drabenex.xads.sponsored.domain.model.FullscreenViewModel
import com.drabenex.xads.sponsored.domain.repository.FullscreenRepository
import com.drabenex.xads.sponsored.domain.service.AdConfigurationService
import com.drabenex.xads.sponsored.domain.service.MediationService

class LoadInterstitialAction(
    private val adConfigurationService: AdConfigurationService,
    private val mediationService: MediationService,
    private val fullscreenRepository: FullscreenRepository
) {

    fun execute(
        spaceName: String,
        activity: Activity,
        loadFullscreenListener: LoadFullscreenListener,
        extraProperties: Map<String, Any>? = null,
    ) {
        val fullscreenViewModel = adConfigurationService.get(spaceName)?.let {
            getInterstitial(it, activity, spaceName, extraProperties)
        }
        // A reused view model is asked to load again on every call, not just on the first.
        fullscreenViewModel?.load(loadFullscreenListener)
    }

    private fun getInterstitial(
        fullscreenConfiguration: FullscreenConfiguration,
        activity: Activity,
        spaceName: String,
        extraProperties: Map<String, Any>?
    ): FullscreenViewModel? {
        return getViewModel(
            fullscreenRepository,
            spaceName,
            fullscreenConfiguration
        ) ?: createViewModel(fullscreenConfiguration, activity, spaceName, extraProperties)
    }

    private fun createViewModel(
        fullscreenConfiguration: FullscreenConfiguration,
        activity: Activity,
        spaceName: String,
        extraProperties: Map<String, Any>?
    ): FullscreenViewModel? {
        // A null result here means nothing is saved, so the next call asks the mediation service
        // again.
        return mediationService.getInterstitial(
            fullscreenConfiguration.adUnit,
            fullscreenConfiguration.mediator,
            activity,
            spaceName,
            extraProperties
        )?.also {
            // Saving under the same key is what lets IsInterstitialReadyAction and
            // ShowInterstitialAction find this view model later.
            it.saveOnRepo(spaceName, fullscreenConfiguration)
        }
    }

    private fun FullscreenViewModel.saveOnRepo(
        spaceName: String,
        fullscreenConfiguration: FullscreenConfiguration,
    ) {
        fullscreenRepository.saveByKey(
            getFullscreenKey(spaceName, fullscreenConfiguration),
            this
        )
    }

    private fun getViewModel(
        fullscreenRepository: FullscreenRepository,
        spaceName: String,
        fullscreenConfiguration: FullscreenConfiguration
    ): FullscreenViewModel? {
        return fullscreenRepository.getByKey(
            getFullscreenKey(spaceName, fullscreenConfiguration)
        )
    }

    private fun getFullscreenKey(
        spaceName: String,
        fullscreenConfig: FullscreenConfiguration,
    ): FullscreenRepository.FullscreenKey {
        return FullscreenRepository.FullscreenKey(spaceName, fullscreenConfig)
    }
}
