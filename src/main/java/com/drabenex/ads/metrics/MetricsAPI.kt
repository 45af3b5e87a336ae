/*
 * A singleton facade for the metrics library. init passes all dependencies to MetricsDI.inject and
 * then caches the two ecpm waterfall actions it gets back. Callers can then update and query
 * waterfalls, get the tracking service and track ad events. Before init, the waterfall calls do
 * nothing or return an empty list. The tracking calls ask MetricsDI for their service or action on
 * every call.
 */
package com.drabenex.ads.metrics

import android.app.Application
import com.drabenex.ads.metrics.di.MetricsDI
import com.drabenex.ads.metrics.domain.CrashLogger
import com.drabenex.ads.metrics.domain.ecpm.action.GetEcpmWaterfall
import com.drabenex.ads.metrics.domain.ecpm.action.UpdateDfpEcpmWaterfall
import com.drabenex.ads.metrics.domain.service.AdMediatorStatus
import com.drabenex.ads.metrics.domain.tracker.TrackedEvent
import com.drabenex.ads.metrics.domain.tracker.TrackingService
import okhttp3.OkHttpClient

object MetricsAPI {

    sealed class MetricsAdType(val value: String) {
        object Banner : MetricsAdType("banner")
    }

    sealed class MetricsEventType(val value: String) {
        object Requested : MetricsEventType("request")
        object Loaded : MetricsEventType("loaded")
        object Failed : MetricsEventType("fail_to_load")
    }

    /**
     * The event name joins the adType and eventType values, so Banner with Failed gives
     * "banner_fail_to_load". A "type" entry is added to the properties and replaces any
     * caller-supplied "type" key.
     */
    data class MetricsEvent(
        val adType: MetricsAdType,
        val eventType: MetricsEventType,
        val properties: Map<String, Any>
    ) {
        /**
         * Named like the ad events of the tracker, e.g. "banner_request".
         */
        fun toEvent() = TrackedEvent("${adType.value}_${eventType.value}", properties + ("type" to adType.value))
    }

    data class EcpmMatchResponse(
        val dfpNetworkClassname: String,
        val ecpm: Float?
    )

    /**
     * Both stay null until init has run, which turns the waterfall calls into no-ops before then.
     */
    private var updateDfpEcpmWaterfall: UpdateDfpEcpmWaterfall? = null
    private var getEcpmWaterfall: GetEcpmWaterfall? = null

    suspend fun init(
        context: Application,
        hostProvider: () -> String,
        hostSupplier: HostSupplier,
        httpClient: OkHttpClient,
        crashLogger: CrashLogger,
        appConfiguration: AppConfiguration,
        userIdSupplier: UserIdSupplier,
        userInfoSupplier: UserInfoSupplier,
        externalTrackingService: TrackingService,
        notSamplableTrackingService: TrackingService?,
        providers: List<AdMediatorStatus>,
        isDebug: Boolean
    ) {
        MetricsDI.inject(
            context,
            httpClient,
            hostProvider,
            crashLogger,
            externalTrackingService,
            notSamplableTrackingService,
            appConfiguration,
            userIdSupplier,
            userInfoSupplier,
            hostSupplier,
            providers
        )
        updateDfpEcpmWaterfall = MetricsDI.provideUpdateEcpmWaterfall()
        getEcpmWaterfall = MetricsDI.provideGetEcpmWaterfall()
    }

    suspend fun updateDFPEcpmWaterfall(adUnits: Set<String>) {
        updateDfpEcpmWaterfall?.invoke(adUnits) ?: return
    }

    fun getTrackingService(): TrackingService {
        return MetricsDI.provideTrackingService()
    }

    /**
     * prebidDfpEcpm may be null, and the result is an empty list while init has not run.
     */
    fun getWaterfallFor(
        adUnitDfp: String,
        dfpWaterfall: List<String>,
        prebidDfpEcpm: Float?
    ): List<EcpmMatchResponse> {
        return getEcpmWaterfall?.invoke(adUnitDfp, dfpWaterfall, prebidDfpEcpm) ?: emptyList()
    }

    /**
     * Each call asks MetricsDI for the track action again and passes it the converted
     * TrackedEvent.
     */
    fun track(event: MetricsEvent) {
        MetricsDI.provideTrackEvent().invoke(event.toEvent())
    }
}
