/*
 * Builds a preloadable ad for a configuration by asking MediationAPI for the fullscreen matching
 * its ad type, unit and mediator, using the stored Android context. Each non-null result is
 * wrapped in a FullscreenAd that shares the configuration and the single TrackEventAction, so
 * every ad type reports loads through the same tracker.
 */
package com.drabenex.xads.preloader.infrastructure.services

import android.content.Context
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.preloader.domain.action.TrackEventAction
import com.drabenex.xads.preloader.domain.model.AdType
import com.drabenex.xads.preloader.domain.model.PreloadConfiguration
import com.drabenex.xads.preloader.domain.services.Ad
import com.drabenex.xads.preloader.domain.services.MediatorService

class PreloaderMediatorService(
    private val context: Context,
    private val trackEvent: TrackEventAction
) : MediatorService {

    /**
     * Returns null whenever MediationAPI yields no fullscreen for the unit and mediator.
     */
    override fun getMediatedAd(configuration: PreloadConfiguration): Ad? =
        when (configuration.adType) {
            // The when has no else branch, so a new AdType will not compile until it gets a branch
            // here.
            AdType.Rewarded     -> getRewarded(configuration, trackEvent)
            AdType.Interstitial -> getInterstitial(configuration, trackEvent)
            AdType.Survey       -> getSurvey(configuration, trackEvent)
        }

    /**
     * The three getters differ only in which MediationAPI call they make; the trackEvent parameter
     * is the same instance as the field.
     */
    private fun getRewarded(configuration: PreloadConfiguration, trackEvent: TrackEventAction): Ad? =
        getMediatedRewarded(configuration)?.let { FullscreenAd(it, configuration, trackEvent) }

    private fun getInterstitial(configuration: PreloadConfiguration, trackEvent: TrackEventAction): Ad? =
        getMediatedInterstitial(configuration)?.let { FullscreenAd(it, configuration, trackEvent) }

    private fun getSurvey(configuration: PreloadConfiguration, trackEvent: TrackEventAction): Ad? =
        getMediatedSurvey(configuration)?.let { FullscreenAd(it, configuration, trackEvent) }

    private fun getMediatedRewarded(configuration: PreloadConfiguration): MediatedFullscreen? =
        MediationAPI.getRewarded(configuration.adUnit, configuration.mediator, context)

    private fun getMediatedInterstitial(configuration: PreloadConfiguration): MediatedFullscreen? =
        MediationAPI.getInterstitial(configuration.adUnit, configuration.mediator, context)

    private fun getMediatedSurvey(configuration: PreloadConfiguration): MediatedFullscreen? =
        MediationAPI.getSurvey(configuration.adUnit, configuration.mediator, context)
}
