/*
 * Runs SDK start-up in a fixed order and reports how long it took. It starts tracking, metrics and
 * the ad manager, fetches the configuration and launches the activity service. It then starts the
 * mediators named by the ad spaces, initializes the preloader and preloads ads. The elapsed time
 * of that whole block is tracked as an xads_initialized event in seconds.
 */
package com.drabenex.xads.domain.action

import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.xads.domain.service.ActivityService
import com.drabenex.xads.domain.service.AdManagerService
import com.drabenex.xads.domain.service.MediationService
import com.drabenex.xads.domain.service.MetricService
import com.drabenex.xads.domain.service.PreloaderService
import com.drabenex.xads.domain.service.TrackerService
import kotlin.system.measureTimeMillis

class XAdsInitializeAction(
    private val adManagerService: AdManagerService,
    private val mediationService: MediationService,
    private val metricsService: MetricService,
    private val preloaderService: PreloaderService,
    private val activityService: ActivityService,
    private val trackerService: TrackerService
) {
    suspend fun execute() {
        val initInMillis = measureTimeMillis {
            trackerService.init()
            metricsService.start()
            adManagerService.start()

            // Fetched only after adManagerService.start, and both mediation and preloading are
            // driven by this result.
            val config = adManagerService.getConfiguration()
            activityService.launch()

            val adSpaceConfig = config.adSpaceConfigurations
            initMediators(adSpaceConfig)
            initPreloader(config)
        }
        // Tracked outside the measured block, so the tracking call's own time is not counted.
        trackInitialized(initInMillis)
    }

    private fun initPreloader(config: AdManagerConfiguration) {
        preloaderService.init(config)
        preloaderService.preloadAds()
    }

    private suspend fun initMediators(adSpaceConfig: List<AdSpaceConfiguration>) {
        // Example: servers [pollfish_a, xmediator, pollfish_b, xmediator] give mediator names
        // [pollfish, xmediator].
        val mediatorNames: List<String> = mapNames(adSpaceConfig).distinct()
        // Ids of ad spaces whose server is exactly "xmediator", deduplicated, so a space listed
        // twice is passed once.
        val adSpacesXMediator: List<String> = adSpaceConfig
                .filter { it.serverInternal == "xmediator" }
                .map { it.id }
                .distinct()

        mediationService.start(mediatorNames, adSpacesXMediator)
    }

    private fun trackInitialized(initInMillis: Long) {
        trackerService.track(
            "xads_initialized",
            mapOf("elapsed_seconds" to initInMillis.toSeconds())
        )
    }

    /**
     * Divides by 1000.0 to keep fractions, so 2500 ms becomes 2.5.
     */
    private fun Long.toSeconds(): Double = this / 1000.0

    // Every server name containing "pollfish" is reported as the single "pollfish" mediator
    private fun mapNames(adSpaceConfig: List<AdSpaceConfiguration>) = adSpaceConfig.map {
        when {
            it.serverInternal.contains("pollfish") -> "pollfish"
            else -> it.serverInternal
        }
    }
}
