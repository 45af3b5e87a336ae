/*
 * Builds the sponsored actions from single shared instances: the repositories, configuration
 * services and mediation service are created once here. The load, readiness and show actions are
 * built anew on each call, but over those same instances. Banner views and interstitial view
 * models get the track-event action of their space, which links the ads to that space's observers.
 */
package com.drabenex.xads.sponsored.di

import android.content.Context
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.sponsored.delivery.BannerView
import com.drabenex.xads.sponsored.domain.action.IsInterstitialReadyAction
import com.drabenex.xads.sponsored.domain.action.LoadBannerViewAction
import com.drabenex.xads.sponsored.domain.action.LoadInterstitialAction
import com.drabenex.xads.sponsored.domain.action.MediatedBannerViewFactory
import com.drabenex.xads.sponsored.domain.action.ShowInterstitialAction
import com.drabenex.xads.sponsored.domain.action.TrackEventAction
import com.drabenex.xads.sponsored.domain.model.FullscreenViewModel
import com.drabenex.xads.sponsored.domain.service.BannerViewFactory
import com.drabenex.xads.sponsored.infrastructure.ActivityContextResolver
import com.drabenex.xads.sponsored.infrastructure.AdManagerBannerConfigurationService
import com.drabenex.xads.sponsored.infrastructure.AdManagerRewardedConfigurationService
import com.drabenex.xads.sponsored.infrastructure.InMemoryBannerViewRepository
import com.drabenex.xads.sponsored.infrastructure.InMemoryFullscreenRepository
import com.drabenex.xads.sponsored.infrastructure.XAdsMediationService
import java.util.concurrent.ConcurrentHashMap

/**
 * Wires the sponsored banner and interstitial. The repositories live as long as the process, and
 * each space name has one TrackEventAction, which its ads report to and its spaces observe.
 */
object SponsoredDI {
    private val fullscreenRepository = InMemoryFullscreenRepository()
    private val bannerViewRepository = InMemoryBannerViewRepository()
    private val adConfigurationService = AdManagerRewardedConfigurationService()
    private val adConfigurationBannerService = AdManagerBannerConfigurationService()
    private val mediationService = XAdsMediationService()
    /**
     * Every banner view shares this factory, and through it the banner configuration and the
     * mediation service.
     */
    private val mediatedBannerViewFactory = MediatedBannerViewFactory(adConfigurationBannerService, mediationService)
    private val trackEventActions = ConcurrentHashMap<String, TrackEventAction>()

    /**
     * Each banner view gets its own space's track-event action, so its callbacks reach the
     * observers of that space only.
     */
    private val bannerViewFactory = object : BannerViewFactory {
        override fun create(spaceName: String, context: Context, extraProperties: Map<String, Any>?) =
            BannerView(context, spaceName, mediatedBannerViewFactory, provideTrackEventAction(spaceName))
    }

    /**
     * getOrPut on the concurrent map stores at most one action per name. If two threads race, the
     * default may be built twice, but both get the stored action, so observers added through
     * either end up on the same one.
     */
    fun provideTrackEventAction(spaceName: String): TrackEventAction =
        trackEventActions.getOrPut(spaceName) { TrackEventAction() }

    /**
     * Built as an anonymous subclass of FullscreenViewModel that wraps mediatedFullscreen and is
     * wired to the track-event action of spaceName.
     */
    fun provideInterstitialViewModel(
        mediatedFullscreen: MediatedFullscreen,
        spaceName: String,
        extraProperties: Map<String, Any>?
    ): FullscreenViewModel = object : FullscreenViewModel(mediatedFullscreen, provideTrackEventAction(spaceName)) {}

    /**
     * A new action on each call, always over the same banner repository and banner view factory.
     */
    fun provideLoadBannerViewAction() = LoadBannerViewAction(
        bannerViewRepository, ActivityContextResolver(), adConfigurationBannerService, bannerViewFactory
    )

    /**
     * All three interstitial actions are built over the same fullscreenRepository and
     * adConfigurationService.
     */
    fun provideLoadInterstitialAction() =
        LoadInterstitialAction(adConfigurationService, mediationService, fullscreenRepository)

    fun provideIsInterstitialReadyAction() = IsInterstitialReadyAction(fullscreenRepository, adConfigurationService)

    /**
     * Takes the space name so that the show reports to that space's track-event action.
     */
    fun provideShowInterstitialAction(spaceName: String) =
        ShowInterstitialAction(fullscreenRepository, provideTrackEventAction(spaceName), adConfigurationService)
}
