package com.drabenex.ads.metrics.infrastructure.publish

import com.drabenex.ads.metrics.domain.UserPropertiesSupplier
import com.drabenex.ads.metrics.domain.config.MetricsConfigStore
import com.drabenex.ads.metrics.domain.tracker.InternalTrackedEvent
import com.drabenex.ads.metrics.domain.tracker.PublishService
import com.drabenex.ads.metrics.domain.tracker.TrackedEventRepository
import com.drabenex.ads.metrics.infrastructure.config.IntervalRetry
import com.drabenex.ads.metrics.infrastructure.config.PublisherConfiguration
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal data class PublishRequest(val userProperties: Map<String, String>, val events: List<InternalTrackedEvent>)

internal interface PublishClient {
    @POST("metrics/events")
    suspend fun publish(@Body request: PublishRequest): Response<Unit>
}

/**
 * Publishes the oldest stored events, with the processor configuration the store kept last (the
 * processor reads it from the host just before). Events are deleted only once the host took
 * them; when every attempt fails, the error is thrown and they stay for the next pass.
 */
internal class RetrofitPublishService(
    private val publishClient: PublishClient,
    private val repository: TrackedEventRepository,
    private val configStore: MetricsConfigStore,
    private val userPropertiesSupplier: UserPropertiesSupplier,
    private val publisherConfiguration: PublisherConfiguration = PublisherConfiguration(),
    private val clock: () -> Long = System::currentTimeMillis
) : PublishService {

    private var lastPublishTime = clock()

    override suspend fun publish() {
        val config = configStore.get()?.processorConfig ?: return
        if (repository.batchEvents < config.batchSize &&
            clock() - lastPublishTime < config.publishIntervalInMillis
        ) return
        val events = repository.query(startingAfter = "", amount = config.batchSize)
        if (events.isNotEmpty()) {
            val request = PublishRequest(userPropertiesSupplier(), events)
            IntervalRetry(publisherConfiguration) { publishClient.publish(request) }.execute()
            repository.delete(events)
        }
        lastPublishTime = clock()
    }
}
