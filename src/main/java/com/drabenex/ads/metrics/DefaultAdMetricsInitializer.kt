/*
 * Builds an AdsMetrics instance on demand and returns its tracking service. Each call to
 * createXMetricsTrackingService creates a new AdsMetrics. It then initializes it with the supplied
 * host, HTTP client, crash logger, the IO dispatcher and a compound user-properties supplier. Only
 * after that does it ask for the service, so init always comes before getTrackingService.
 */
package com.drabenex.ads.metrics

import android.app.Application
import com.drabenex.ads.metrics.domain.CrashLogger
import com.drabenex.ads.metrics.domain.device.DeviceMetadata
import com.drabenex.ads.metrics.domain.tracker.TrackingService
import com.drabenex.ads.metrics.infrastructure.device.DevicePropertiesSupplier
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient

class DefaultAdMetricsInitializer(
    private val application: Application,
    private val crashLogger: CrashLogger,
    private val appConfig: AppConfiguration,
    private val userIdSupplier: UserIdSupplier,
    private val userInfoSupplier: UserInfoSupplier,
    private val hostSupplier: HostSupplier,
    private val httpClient: OkHttpClient
) {
    /**
     * Assigned only inside initAdsMetrics, so reading it before createXMetricsTrackingService has
     * run throws.
     */
    private lateinit var adsMetrics: AdsMetrics

    suspend fun createXMetricsTrackingService(): TrackingService {
        initAdsMetrics(application)
        return adsMetrics.getTrackingService()
    }

    private suspend fun initAdsMetrics(application: Application) {
        adsMetrics = AdsMetrics()
        adsMetrics.init(
            host = hostSupplier.getHost(),
            application = application,
            client = httpClient,
            dispatcher = Dispatchers.IO,
            userPropertiesSupplier = buildUserPropertiesSupplier(application),
            crashLogger = crashLogger
        )
    }

    /**
     * Device properties come first and app properties last, so on shared keys the app values
     * override the others.
     */
    private fun buildUserPropertiesSupplier(application: Application) = CompoundSupplier(
        DevicePropertiesSupplier(DeviceMetadata.fromContext(application)),
        UserPropertiesSupplier(userIdSupplier, userInfoSupplier),
        AppPropertiesSupplier(appConfig)
    )

}
