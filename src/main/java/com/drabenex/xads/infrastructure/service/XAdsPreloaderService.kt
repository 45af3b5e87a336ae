/*
 * Turns the ad-manager configuration into preload entries and hands them to a lazily built preload
 * service, which shares a repository with isAdReady. init must run before preloadAds; otherwise
 * the list is empty and nothing is preloaded.
 */
package com.drabenex.xads.infrastructure.service

import android.app.Activity
import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.metrics.MetricsAPI
import com.drabenex.ads.metrics.domain.tracker.TrackedEvent
import com.drabenex.xads.domain.service.PreloaderService
import com.drabenex.xads.preloader.domain.action.TrackEventAction
import com.drabenex.xads.preloader.domain.model.AdType
import com.drabenex.xads.preloader.domain.model.PreloadConfiguration
import com.drabenex.xads.preloader.domain.model.PreloadConfigurations
import com.drabenex.xads.preloader.domain.services.DefaultPreloadService
import com.drabenex.xads.preloader.infrastructure.services.PreloaderMediatorService
import com.drabenex.xads.preloader.infrastructure.services.PreloaderRepository
import com.drabenex.xads.preloader.infrastructure.services.TimerRetryService

/**
 * Preloads the rewarded, interstitial and survey spaces of the configuration, tracking through
 * the metrics, which must have started by then.
 */
class XAdsPreloaderService(private val activity: Activity) : PreloaderService {

    /**
     * Shared by the preload service and isAdReady, so both see the same preload state.
     */
    private val repository = PreloaderRepository()
    /**
     * Built on first access. The tracking lambda looks up MetricsAPI's tracking service on each
     * event, not when it is built.
     */
    internal val preloadService by lazy {
        val trackEvent = TrackEventAction { name, properties ->
            MetricsAPI.getTrackingService().track(TrackedEvent(name, properties))
        }
        DefaultPreloadService(PreloaderMediatorService(activity, trackEvent), repository, TimerRetryService())
    }
    private var configurations = PreloadConfigurations(emptyList())

    /**
     * A space's mediator is its server, every Pollfish server being the "pollfish" one.
     */
    override fun init(config: AdManagerConfiguration) {
        // A space whose type matches no AdType is skipped. For example, a server "pollfish-2"
        // becomes mediator "pollfish", while "dfp" stays "dfp".
        configurations = PreloadConfigurations(config.adSpaceConfigurations.mapNotNull { space ->
            AdType.values().firstOrNull { it.type == space.type }?.let { type ->
                val mediator = if (space.serverInternal.contains("pollfish")) "pollfish" else space.serverInternal
                PreloadConfiguration(type, space.id, mediator)
            }
        })
    }

    override fun preloadAds() = preloadService.preloadAds(configurations)

    internal fun isAdReady(type: AdType) = repository.isAdReady(type)
}
