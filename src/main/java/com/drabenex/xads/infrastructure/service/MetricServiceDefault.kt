/*
 * Initialises MetricsAPI with the environment's platform host, the app's identity and tags, and
 * adapters that pass metric events on to the app's tracking services. It then sets one user
 * property on the app's service. MetricsAPI uses the external user id as its user, while the
 * internal id goes out only as that property.
 */
package com.drabenex.xads.infrastructure.service

import android.app.Application
import com.drabenex.ads.metrics.AppConfiguration
import com.drabenex.ads.metrics.HostSupplier
import com.drabenex.ads.metrics.MetricsAPI
import com.drabenex.ads.metrics.UserIdSupplier
import com.drabenex.ads.metrics.UserInfoSupplier
import com.drabenex.ads.metrics.UserProperties
import com.drabenex.ads.metrics.domain.LocalCrashLogger
import com.drabenex.xads.domain.Environment
import com.drabenex.xads.domain.ExternalTrackingService
import com.drabenex.xads.domain.TrackedEvent
import com.drabenex.xads.domain.TrackingService
import com.drabenex.xads.domain.platformHost
import com.drabenex.xads.domain.service.MetricService
import okhttp3.OkHttpClient

/**
 * Starts the metrics on the environment's platform host, tracking to the app's services, and
 * gives the app the ad-manager user id as a user property.
 */
class MetricServiceDefault(
    private val application: Application,
    private val environment: Environment,
    private val client: OkHttpClient,
    private val externalTrackingService: ExternalTrackingService,
    private val notSampleableGameTrackingService: TrackingService?,
    private val debug: Boolean,
    private val externalUserId: String,
    private val internalUserId: String,
    private val appId: String,
    private val tags: Set<String>,
    private val appVersion: String
) : MetricService {

    override suspend fun start() {
        MetricsAPI.init(
            context = application,
            hostProvider = { environment.platformHost },
            hostSupplier = object : HostSupplier {
                override fun getHost() = environment.platformHost
            },
            httpClient = client,
            crashLogger = LocalCrashLogger(),
            appConfiguration = AppConfiguration(appId = appId, appVersion = appVersion, isPro = false),
            userIdSupplier = object : UserIdSupplier {
                override fun getUserId() = externalUserId
            },
            userInfoSupplier = object : UserInfoSupplier {
                override val tags = this@MetricServiceDefault.tags
            },
            externalTrackingService = externalTrackingService.toMetricsTrackingService(),
            notSamplableTrackingService = notSampleableGameTrackingService?.toMetricsTrackingService(),
            providers = emptyList(),
            isDebug = debug
        )
        // The app's service gets the internal user id under the xsampling_admanager key.
        externalTrackingService.setUserProperties(UserProperties(mapOf("xsampling_admanager" to internalUserId)))
    }

    /**
     * Wraps an app-side service so that metric events reach it with their name and properties
     * unchanged.
     */
    private fun TrackingService.toMetricsTrackingService() =
        object : com.drabenex.ads.metrics.domain.tracker.TrackingService {
            override fun track(event: com.drabenex.ads.metrics.domain.tracker.TrackedEvent) =
                this@toMetricsTrackingService.track(TrackedEvent(event.name, event.properties))
        }
}
