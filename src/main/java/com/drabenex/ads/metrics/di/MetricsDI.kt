/*
 * Builds the metrics objects when inject runs and serves them afterwards. The tracking service
 * combines the xMetrics service created by DefaultAdMetricsInitializer with the external service
 * and the optional bypass service. The eCPM updater and the eCPM getter share one
 * CachedEcpmConfiguration backed by shared preferences. Because of that, both of them work on the
 * same cached eCPM data.
 */
package com.drabenex.ads.metrics.di

import android.app.Application
import com.drabenex.ads.metrics.AppConfiguration
import com.drabenex.ads.metrics.DefaultAdMetricsInitializer
import com.drabenex.ads.metrics.HostSupplier
import com.drabenex.ads.metrics.UserIdSupplier
import com.drabenex.ads.metrics.UserInfoSupplier
import com.drabenex.ads.metrics.domain.CrashLogger
import com.drabenex.ads.metrics.domain.ecpm.action.GetEcpmWaterfall
import com.drabenex.ads.metrics.domain.ecpm.action.UpdateDfpEcpmWaterfall
import com.drabenex.ads.metrics.domain.ecpm.repository.CachedEcpmConfiguration
import com.drabenex.ads.metrics.domain.ecpm.service.EcpmConfigurationService
import com.drabenex.ads.metrics.domain.service.AdMediatorStatus
import com.drabenex.ads.metrics.domain.tracker.MetricsTrackingService
import com.drabenex.ads.metrics.domain.tracker.TrackedEvent
import com.drabenex.ads.metrics.domain.tracker.TrackingService
import com.drabenex.ads.metrics.infrastructure.ecpm.repository.RetrofitEcpmConfigurationRepository
import com.drabenex.ads.metrics.infrastructure.ecpm.repository.SharedPreferenceConfigurationStore
import com.google.gson.Gson
import okhttp3.OkHttpClient

/**
 * Builds the metrics parts on [inject]; the providers throw before it runs.
 */
internal object MetricsDI {

    private lateinit var trackingService: TrackingService
    private lateinit var updateEcpmWaterfall: UpdateDfpEcpmWaterfall
    private lateinit var getEcpmWaterfall: GetEcpmWaterfall

    suspend fun inject(
        application: Application,
        httpClient: OkHttpClient,
        hostEcpmProvider: () -> String,
        crashLogger: CrashLogger,
        externalTrackingService: TrackingService,
        byPassTrackingService: TrackingService?,
        appConfig: AppConfiguration,
        userIdSupplier: UserIdSupplier,
        userInfoSupplier: UserInfoSupplier,
        hostMetricsSupplier: HostSupplier,
        mediators: List<AdMediatorStatus>
    ) {
        val xMetricsTrackingService = DefaultAdMetricsInitializer(
            application, crashLogger, appConfig, userIdSupplier, userInfoSupplier, hostMetricsSupplier, httpClient
        ).createXMetricsTrackingService()
        // A null byPassTrackingService is passed through as is; how the combined service treats it
        // is left to MetricsTrackingService.
        trackingService = MetricsTrackingService(xMetricsTrackingService, externalTrackingService, byPassTrackingService)

        val cachedEcpmConfiguration = CachedEcpmConfiguration(SharedPreferenceConfigurationStore(Gson(), application))
        // hostEcpmProvider is passed on as a lambda, so the eCPM host is read when the repository
        // calls it rather than being fixed here.
        updateEcpmWaterfall = UpdateDfpEcpmWaterfall(
            EcpmConfigurationService(
                RetrofitEcpmConfigurationRepository(httpClient, hostEcpmProvider),
                cachedEcpmConfiguration,
                crashLogger
            )
        )
        getEcpmWaterfall = GetEcpmWaterfall(cachedEcpmConfiguration)
    }

    fun provideUpdateEcpmWaterfall(): UpdateDfpEcpmWaterfall = updateEcpmWaterfall

    fun provideGetEcpmWaterfall(): GetEcpmWaterfall = getEcpmWaterfall

    fun provideTrackingService(): TrackingService = trackingService

    /**
     * The method reference binds to the tracking service present at call time. A later inject
     * replaces trackingService, but a function obtained earlier keeps sending to the old service.
     */
    fun provideTrackEvent(): (TrackedEvent) -> Unit = trackingService::track
}
