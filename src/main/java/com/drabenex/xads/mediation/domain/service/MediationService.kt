/*
 * Routes ad requests to the mediator named in a MediationConfiguration. init sets up Toggles and
 * then initializes each mediator the repository lists. Each get method looks the mediator up by
 * that name and has it load using the configuration's ad unit. An unknown mediator name yields
 * null instead of an error, so callers must handle a missing ad.
 */
package com.drabenex.xads.mediation.domain.service

import android.content.Context
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.mediation.domain.model.MediationConfiguration
import com.drabenex.xads.mediation.domain.repository.MediatorsRepository
import com.drabenex.xads.mediation.infrastructure.mediators.xmediator.Toggles

class MediationService(
    private val mediatorsRepository: MediatorsRepository,
) {

    suspend fun init() {
        Toggles.initToggles()
        // Mediators are initialized one after another in the repository's order; a suspending init
        // delays the ones after it.
        mediatorsRepository.all().forEach { mediator -> mediator.init() }
    }

    fun getMediatedBannerView(
        configuration: MediationConfiguration,
        bannerEventListener: BannerEventListener,
        context: Context
    ): MediatedBannerView? {
        val mediator = mediatorsRepository.find(configuration.mediator)
        // Only banners also receive the event listener and the configuration's prebid keys.
        return mediator?.loadBannerView(
            adUnit = configuration.adUnit,
            bannerEventListener = bannerEventListener,
            context = context,
            prebidKeys = configuration.prebidKeys,
        )
    }

    fun getMediatedRewarded(configuration: MediationConfiguration, context: Context): MediatedFullscreen? {
        val mediator = mediatorsRepository.find(configuration.mediator)
        return mediator?.loadRewarded(configuration.adUnit, context)
    }

    fun getMediatedInterstitial(
        configuration: MediationConfiguration,
        context: Context
    ): MediatedFullscreen? {
        val mediator = mediatorsRepository.find(configuration.mediator)
        // Like rewarded and survey, an interstitial gets only the ad unit and context.
        return mediator?.loadInterstitial(configuration.adUnit, context)
    }

    fun getMediatedSurvey(configuration: MediationConfiguration, context: Context): MediatedFullscreen? {
        val mediator = mediatorsRepository.find(configuration.mediator)
        return mediator?.loadSurvey(configuration.adUnit, context)
    }
}
