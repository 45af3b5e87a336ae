/*
 * Holds one process-wide set of ad services. inject builds each service from the caller's activity
 * and settings and stores it in a field. provideXAdsInitializeAction then wires the stored
 * services into a new start-up action. inject must run first, because reading a lateinit service
 * before it is set throws. Each later inject replaces every stored service.
 */
package com.drabenex.xads.di

import android.app.Activity
import com.drabenex.xads.domain.Environment
import com.drabenex.xads.domain.ExternalTrackingService
import com.drabenex.xads.domain.TrackingService
import com.drabenex.xads.domain.action.XAdsInitializeAction
import com.drabenex.xads.domain.service.ActivityService
import com.drabenex.xads.domain.service.AdManagerService
import com.drabenex.xads.domain.service.MediationService
import com.drabenex.xads.domain.service.MetricService
import com.drabenex.xads.domain.service.PreloaderService
import com.drabenex.xads.domain.service.TrackerService
import com.drabenex.xads.infrastructure.service.AdManagerServiceDefault
import com.drabenex.xads.infrastructure.service.MediationServiceDefault
import com.drabenex.xads.infrastructure.service.MetricServiceDefault
import com.drabenex.xads.infrastructure.service.XAdsActivityService
import com.drabenex.xads.infrastructure.service.XAdsPreloaderService
import com.drabenex.xads.infrastructure.service.XAdsTrackerService
import com.drabenex.xads.infrastructure.service.XTagsTogglesService
import com.drabenex.xads.logger.AdsLogger
import com.drabenex.xads.logger.DebuggerLogger
import java.lang.ref.WeakReference
import okhttp3.OkHttpClient

object XAdsDIV2 {

    private var tablet: Boolean = false
    private var appTrackingService: ExternalTrackingService? = null
    /**
     * Created once with the object and passed to both the ad manager and metric services, so they
     * share one client and its connection pool.
     */
    private val httpClient = OkHttpClient()
    /**
     * Each lateinit field below is assigned only in inject, and reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adManagerService: AdManagerService
    private lateinit var mediationService: MediationService
    private lateinit var metricService: MetricService
    private lateinit var preloaderService: PreloaderService
    private lateinit var activityService: ActivityService
    private lateinit var trackerService: TrackerService
    private lateinit var appId: String
    private lateinit var userId: String
    private lateinit var environment: Environment
    private lateinit var tags: Set<String>
    private lateinit var eterAgent: String

    /**
     * The ad manager and metrics get normalizedUserId as the device-facing id. Mediation gets the
     * raw userId, and metrics also receive the raw one as its external id.
     */
    fun inject(
        activity: Activity,
        userId: String,
        normalizedUserId: String,
        appId: String,
        xMediatorAppKey: String,
        appVersion: String,
        tablet: Boolean,
        tags: Set<String>,
        eterAgent: String,
        environment: Environment,
        appTrackingService: ExternalTrackingService,
        notSampleableGameTrackingService: TrackingService?,
        debug: Boolean
    ) {

        this.appId = appId
        this.userId = userId
        this.tablet = tablet
        this.environment = environment
        this.tags = tags
        this.eterAgent = eterAgent

        // The ad manager and metric services get the application rather than the activity.
        adManagerService = AdManagerServiceDefault(
            application = activity.application,
            httpClient = httpClient,
            advertisingIdOrLocalCode = normalizedUserId,
            appId = appId,
            tablet = tablet,
            tags = tags,
            eterAgent = eterAgent,
            environment = environment
        )

        // Mediation is the only service built with the activity itself as its context.
        mediationService = MediationServiceDefault(
            context = activity,
            userId = userId,
            appId = appId,
            xMediatorAppKey = xMediatorAppKey,
            debug = debug,
            environment = environment
        )

        metricService = MetricServiceDefault(
            application = activity.application,
            environment = environment,
            client = httpClient,
            externalTrackingService = appTrackingService,
            notSampleableGameTrackingService = notSampleableGameTrackingService,
            debug = debug,
            externalUserId = userId,
            internalUserId = normalizedUserId,
            appId = appId,
            tags = tags,
            appVersion = appVersion,
        )

        // The preloader keeps a direct reference to the activity, while the activity service below
        // holds it only through a WeakReference.
        preloaderService = XAdsPreloaderService(activity)
        activityService = XAdsActivityService(WeakReference(activity), XTagsTogglesService())
        trackerService = XAdsTrackerService(appTrackingService)

        // Only when debug is true is DebuggerLogger added to AdsLogger; otherwise logging is left
        // as it was.
        if (debug) AdsLogger.addLogger(DebuggerLogger)
    }

    /**
     * The preloader of the latest inject; null before any.
     */
    fun providePreloaderService(): XAdsPreloaderService? =
        if (::preloaderService.isInitialized) preloaderService as? XAdsPreloaderService else null

    /**
     * Builds a new action on each call from the services of the latest inject. Called before any
     * inject, it throws on the first unset lateinit field.
     */
    fun provideXAdsInitializeAction() = XAdsInitializeAction(
        adManagerService = adManagerService,
        mediationService = mediationService,
        metricsService = metricService,
        preloaderService = preloaderService,
        activityService = activityService,
        trackerService = trackerService
    )

}
