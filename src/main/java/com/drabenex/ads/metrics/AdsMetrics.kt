/*
 * Sets up the SDK's own metrics pipeline when init runs. One Retrofit instance on the host serves
 * both the configuration client and the publish client. Events reach a Room-backed repository
 * through RepositoryTrackingService. A CoroutineTrackedEventProcessor, started in the same scope,
 * gets its configuration from the host and falls back to a DataStore-backed store. It then
 * publishes the stored events through RetrofitPublishService. getTrackingService throws until init
 * has run.
 */
package com.drabenex.ads.metrics

import android.app.Application
import com.drabenex.ads.metrics.domain.CrashLogger
import com.drabenex.ads.metrics.domain.UserPropertiesSupplier
import com.drabenex.ads.metrics.domain.config.DefaultMetricsConfigRepository
import com.drabenex.ads.metrics.domain.tracker.CoroutineTrackedEventProcessor
import com.drabenex.ads.metrics.domain.tracker.RepositoryTrackingService
import com.drabenex.ads.metrics.domain.tracker.TrackingService
import com.drabenex.ads.metrics.infrastructure.config.GzipResponseInterceptor
import com.drabenex.ads.metrics.infrastructure.config.LocalMetricsConfigStore
import com.drabenex.ads.metrics.infrastructure.config.MetricsClientConfigRepresentation
import com.drabenex.ads.metrics.infrastructure.config.MetricsConfigClient
import com.drabenex.ads.metrics.infrastructure.config.RetrofitMetricsConfigService
import com.drabenex.ads.metrics.infrastructure.config.StoreWrapper
import com.drabenex.ads.metrics.infrastructure.config.metricsDataStore
import com.drabenex.ads.metrics.infrastructure.publish.PublishClient
import com.drabenex.ads.metrics.infrastructure.publish.RetrofitPublishService
import com.drabenex.ads.metrics.infrastructure.room.RoomTrackedEventRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The SDK's own metrics: tracked events are stored, and a processor publishes them to the metrics
 * host with the configuration that host gives.
 */
class AdsMetrics {

    private lateinit var trackingService: TrackingService

    fun init(
        host: String,
        application: Application,
        client: OkHttpClient,
        dispatcher: CoroutineDispatcher,
        userPropertiesSupplier: UserPropertiesSupplier,
        crashLogger: CrashLogger
    ) {
        // newBuilder makes a copy that keeps the caller's client settings, so the gzip interceptor
        // is added only to the metrics calls and the given client is left unchanged.
        val retrofit = Retrofit.Builder()
            .baseUrl(host)
            .client(client.newBuilder().addInterceptor(GzipResponseInterceptor()).build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // The processor and the tracking service share this one repository: the tracking service
        // writes events into it, and the publish service reads them from it.
        val repository = RoomTrackedEventRepository(application, crashLogger)
        // The configuration repository writes to this store and the publish service reads from it,
        // so a configuration fetched once is also used for publishing.
        val configStore = LocalMetricsConfigStore(
            StoreWrapper(application.metricsDataStore, CONFIG_KEY, MetricsClientConfigRepresentation::class.java)
        )
        // With a SupervisorJob, a failing child coroutine does not cancel the scope or the other
        // coroutines in it.
        val scope = CoroutineScope(dispatcher + SupervisorJob())
        CoroutineTrackedEventProcessor(
            scope.coroutineContext,
            DefaultMetricsConfigRepository(
                RetrofitMetricsConfigService(retrofit.create(MetricsConfigClient::class.java)),
                configStore
            ),
            RetrofitPublishService(
                retrofit.create(PublishClient::class.java),
                repository,
                configStore,
                userPropertiesSupplier
            ),
            useLocalProcessorConfig = false
        ).start()
        // trackingService is assigned last in init, so any getTrackingService call made before
        // init returns throws.
        trackingService = RepositoryTrackingService(repository, scope)
    }

    fun getTrackingService(): TrackingService = trackingService

    private companion object {
        /**
         * The DataStore key under which the metrics configuration is stored.
         */
        const val CONFIG_KEY = "metrics_config"
    }
}
