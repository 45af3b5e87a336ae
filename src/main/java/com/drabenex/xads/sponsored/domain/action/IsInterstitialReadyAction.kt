/*
 * Reports whether an interstitial for a space name is ready, without loading or creating one. It
 * resolves the space's fullscreen configuration, looks up the view model stored under the
 * name-and-configuration key, and asks it. A missing configuration or a missing view model both
 * give false.
 */
package com.drabenex.xads.sponsored.domain.action

import com.drabenex.xads.sponsored.domain.model.FullscreenConfiguration
import com.drabenex.xads.sponsored.domain.model.FullscreenViewModel
import com.drabenex.xads.sponsored.domain.repository.FullscreenRepository
import com.drabenex.xads.sponsored.domain.service.AdConfigurationService

class IsInterstitialReadyAction(
    private val fullscreenRepository: FullscreenRepository,
    private val adConfigurationService: AdConfigurationService
) {
    fun execute(spaceName: String): Boolean {
        return adConfigurationService.get(spaceName)?.let { fullscreenConfiguration ->
            val viewModel = getViewModel(fullscreenRepository, spaceName, fullscreenConfiguration)
            // Only a view model saved earlier counts here, such as one that LoadInterstitialAction
            // stored under the same kind of key.
            viewModel?.isReady() ?: false
        } ?: false
    }

    private fun getViewModel(
        fullscreenRepository: FullscreenRepository,
        spaceName: String,
        fullscreenConfiguration: FullscreenConfiguration
    ): FullscreenViewModel? {
        return fullscreenRepository.getByKey(
            FullscreenRepository.FullscreenKey(spaceName, fullscreenConfiguration)
        )
    }
}
