/*
 * Starts the SDK. It first injects every dependency for the given app, user, tags and environment,
 * then runs the initialize action taken from that graph. It also creates the mediation activity on
 * request. The injection must come first, because the action is read from the graph that the
 * injection has just built.
 */
package com.drabenex.xads

import android.app.Activity
import com.drabenex.xads.di.XAdsDIV2
import com.drabenex.xads.domain.Environment
import com.drabenex.xads.domain.ExternalTrackingService
import com.drabenex.xads.domain.TrackingService
import com.drabenex.xads.infrastructure.MediationActivity

/**
 * The refactored SDK's entry point.
 */
object XAds {

    /**
     * Builds the services for these arguments and runs the start: tracking, metrics, ad manager,
     * mediation activity, mediators, preloading; it returns once the ads are being preloaded.
     */
    suspend fun initialize(
        activity: Activity,
        environment: Environment,
        appId: String,
        xMediatorAppKey: String,
        appVersion: String,
        isTablet: Boolean,
        userId: String,
        normalizedUserId: String,
        userTags: Set<String>,
        eterAgent: String,
        trackingService: ExternalTrackingService,
        notSamplableTrackingService: TrackingService?,
        isDebug: Boolean
    ) {
        XAdsDIV2.inject(
            activity = activity,
            userId = userId,
            normalizedUserId = normalizedUserId,
            appId = appId,
            xMediatorAppKey = xMediatorAppKey,
            appVersion = appVersion,
            tablet = isTablet,
            tags = userTags,
            eterAgent = eterAgent,
            environment = environment,
            appTrackingService = trackingService,
            notSampleableGameTrackingService = notSamplableTrackingService,
            debug = isDebug
        )
        // Suspends until the action finishes. The two calls must keep this order, since the action
        // comes from the graph built just above.
        XAdsDIV2.provideXAdsInitializeAction().execute()
    }

    /**
     * Starts the mediation activity without waiting. MediationActivity starts it at most once per
     * process.
     */
    fun createMediationActivity(activity: Activity) = MediationActivity.create(activity)

    /**
     * Suspends until that activity's onCreate has run.
     */
    suspend fun createAndWaitMediationActivity(activity: Activity) = MediationActivity.createAndWait(activity)
}
