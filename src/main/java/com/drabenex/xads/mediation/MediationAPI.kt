/*
 * Holds the current mediation service and routes ad requests to it by mediator name and ad unit.
 * init swaps the field before mediationService.init runs, so calls made during that init already
 * reach the new mediators before they are initialised.
 */
package com.drabenex.xads.mediation

import android.content.Context
import com.drabenex.xads.mediation.domain.model.BannerEventListener
import com.drabenex.xads.mediation.domain.model.MediatedBannerView
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.mediation.domain.model.MediationConfiguration
import com.drabenex.xads.mediation.domain.model.Mediator
import com.drabenex.xads.mediation.domain.service.MediationService
import com.drabenex.xads.mediation.infrastructure.repository.InMemoryMediatorsRepository

/**
 * The mediation facade. Until init runs no mediator is registered, so every getter gives null.
 */
object MediationAPI {
    private var mediationService = MediationService(InMemoryMediatorsRepository(emptyList()))

    /**
     * Registers the mediators that are to serve ads and initialises them in order.
     */
    suspend fun init(mediators: List<Mediator>) {
        // Each init call replaces the earlier set of mediators entirely rather than adding to it.
        mediationService = MediationService(InMemoryMediatorsRepository(mediators))
        mediationService.init()
    }

    /**
     * Each getter wraps the mediator and ad unit in a MediationConfiguration; only the banner
     * getter adds prebid keys.
     */
    fun getRewarded(adUnit: String, mediator: String, context: Context): MediatedFullscreen? =
        mediationService.getMediatedRewarded(MediationConfiguration(mediator, adUnit), context)

    fun getInterstitial(adUnit: String, mediator: String, context: Context): MediatedFullscreen? =
        mediationService.getMediatedInterstitial(MediationConfiguration(mediator, adUnit), context)

    fun getSurvey(adUnit: String, mediator: String, context: Context): MediatedFullscreen? =
        mediationService.getMediatedSurvey(MediationConfiguration(mediator, adUnit), context)

    fun getMediatedBannerView(
        adUnit: String,
        bannerEventListener: BannerEventListener,
        mediator: String,
        prebidKeys: Map<String, String>,
        context: Context
    ): MediatedBannerView? = mediationService.getMediatedBannerView(
        MediationConfiguration(mediator, adUnit, prebidKeys), bannerEventListener, context
    )
}
