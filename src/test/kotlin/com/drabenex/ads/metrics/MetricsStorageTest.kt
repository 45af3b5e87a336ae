/*
 * Tests the storage and transport parts of the metrics module on their own. They cover the Room
 * event repository and its batchEvents counter, and RetrofitPublishService retrying, then failing
 * while the stored batch stays. They also cover a CoroutineTrackedEventProcessor stopped before it
 * starts, and DefaultMetricsConfigRepository reading config from the host, then from a
 * DataStore-backed store when the host fails. One MockWebServer is started before each test and
 * shut down after it, and setUp empties the repository so each test starts from an empty store.
 * Retrofit clients go through GzipResponseInterceptor, so a gzip-encoded body reaches the Gson
 * converter decoded.
 */
package com.drabenex.ads.metrics

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.drabenex.ads.metrics.domain.LocalCrashLogger
import com.drabenex.ads.metrics.domain.UserPropertiesSupplier
import com.drabenex.ads.metrics.domain.config.DefaultMetricsConfigRepository
import com.drabenex.ads.metrics.domain.config.MetricsClientConfig
import com.drabenex.ads.metrics.domain.config.MetricsConfigStore
import com.drabenex.ads.metrics.domain.config.ProcessorConfig
import com.drabenex.ads.metrics.domain.config.PublishConfig
import com.drabenex.ads.metrics.domain.tracker.InternalTrackedEvent
import com.drabenex.ads.metrics.infrastructure.config.GzipResponseInterceptor
import com.drabenex.ads.metrics.infrastructure.config.LocalMetricsConfigStore
import com.drabenex.ads.metrics.infrastructure.config.MetricsClientConfigRepresentation
import com.drabenex.ads.metrics.infrastructure.config.MetricsConfigClient
import com.drabenex.ads.metrics.infrastructure.config.PublisherConfiguration
import com.drabenex.ads.metrics.infrastructure.config.RetrofitMetricsConfigService
import com.drabenex.ads.metrics.infrastructure.config.StoreWrapper
import com.drabenex.ads.metrics.infrastructure.publish.PublishClient
import com.drabenex.ads.metrics.infrastructure.publish.RetrofitPublishService
import com.drabenex.ads.metrics.infrastructure.room.RoomTrackedEventRepository
import java.io.File
import com.drabenex.ads.metrics.domain.config.MetricsConfigRepository
import com.drabenex.ads.metrics.domain.tracker.CoroutineTrackedEventProcessor
import com.drabenex.ads.metrics.domain.tracker.PublishService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import okio.GzipSink
import okio.buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class MetricsStorageTest {
    private val server = MockWebServer()
    private val repository = RoomTrackedEventRepository(RuntimeEnvironment.getApplication(), LocalCrashLogger())
    /**
     * Holds batchSize 10, publishIntervalInMillis 0 and processIntervalInMillis 20, the same
     * values the config test's JSON spells out, and that test expects exactly this value back.
     */
    private val config = MetricsClientConfig(ProcessorConfig(10, 0, 20, PublishConfig(enabled = true)))

    /**
     * Every test event has the same properties and timestamp 1, so the expected oldest-first order
     * of query results cannot come from the timestamps.
     */
    private fun event(name: String) = InternalTrackedEvent(name = name, properties = mapOf("type" to "banner"), timestamp = 1L)

    /**
     * Builds a new Retrofit on the server root for each client; the gzip interceptor is what lets
     * the config test serve a compressed body.
     */
    private fun retrofit() = Retrofit.Builder()
        .baseUrl(server.url("/"))
        .client(OkHttpClient.Builder().addInterceptor(GzipResponseInterceptor()).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    @Before
    fun setUp() = runBlocking {
        server.start()
        repository.query("", 100).let { repository.delete(it) }
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun roomRepositoryCountsBatchEventsOnSaveQueryAndDelete() = runBlocking {
        listOf("first", "second", "third").forEach { repository.save(event(it)) }
        // batchEvents counts the three saved events here.
        assertEquals(3, repository.batchEvents)

        // Per these assertions, query returns the oldest events first, up to the limit.
        // batchEvents then becomes the size of the queried batch (2), and deleting that batch
        // takes it to 0 even though the third event is still stored.
        val oldest = repository.query("", 2)
        assertEquals(listOf("first", "second"), oldest.map { it.name })
        assertEquals(mapOf("type" to "banner"), oldest[0].properties)
        assertEquals(2, repository.batchEvents)

        repository.delete(oldest)
        assertEquals(0, repository.batchEvents)
        assertEquals(listOf("third"), repository.query("", 10).map { it.name })

        // The overload with a limit deletes without a list of events in hand; afterwards both the
        // counter and the store are empty.
        repository.delete("", 10)
        assertEquals(0, repository.batchEvents)
        assertEquals(emptyList<InternalTrackedEvent>(), repository.query("", 10))
    }

    @Test
    fun aFailingPublishIsRetriedThenThrownAndTheBatchKept() = runBlocking {
        // Two 500 responses match retryMaxAttempts = 2, so both attempts fail and the test expects
        // no third request.
        repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
        repository.save(event("banner_request"))
        // The stub store always returns the test config with publishing enabled, and its put
        // discards writes.
        val publishService = RetrofitPublishService(
            retrofit().create(PublishClient::class.java),
            repository,
            object : MetricsConfigStore {
                override suspend fun get() = config
                override suspend fun put(conf: MetricsClientConfig) = Unit
            },
            object : UserPropertiesSupplier {
                override suspend fun invoke() = mapOf("app_id" to "app-1")
            },
            PublisherConfiguration(retryMaxAttempts = 2, interval = 1.0)
        )

        // publish is a suspend function, so it runs in a nested runBlocking inside the
        // assertThrows lambda; any RuntimeException subtype passes.
        assertThrows(RuntimeException::class.java) { runBlocking { publishService.publish() } }

        assertEquals(2, server.requestCount)
        // The failed publish must leave the queried batch in the repository.
        assertEquals(listOf("banner_request"), repository.query("", 10).map { it.name })
    }

    @Test
    fun aProcessorStoppedBeforeItStartedFailsNothing() {
        val errors = mutableListOf<Throwable>()
        // Unconfined runs launched work on the calling thread, and the handler collects any
        // uncaught failure, so stop before any start must leave errors empty.
        CoroutineTrackedEventProcessor(
            Dispatchers.Unconfined + CoroutineExceptionHandler { _, e -> errors += e },
            object : MetricsConfigRepository {
                override suspend fun get() = config
            },
            object : PublishService {
                override suspend fun publish() = Unit
            },
            useLocalProcessorConfig = false
        ).stop()

        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun configIsReadFromTheHostAndFromTheStoreWhenTheHostFails() = runBlocking {
        // The same values as config, so the deserialized host response must equal it.
        val json = """{"processorConfig":{"batchSize":10,"publishIntervalInMillis":0,""" +
            """"processIntervalInMillis":20,"publishConfig":{"enabled":true}}}"""
        // Gzips the JSON into a buffer; the Content-Encoding header is what makes the interceptor
        // decompress it.
        val gzipped = Buffer().also { GzipSink(it).buffer().use { sink -> sink.writeUtf8(json) } }
        // The first get receives the config. The second get receives 500 and has to fall back to
        // the locally stored copy.
        server.enqueue(MockResponse().setBody(gzipped).addHeader("Content-Encoding", "gzip"))
        server.enqueue(MockResponse().setResponseCode(500))
        // A file under the app's filesDir backs the DataStore that the local config store wraps.
        val dataStore = PreferenceDataStoreFactory.create {
            File(RuntimeEnvironment.getApplication().filesDir, "config_test.preferences_pb")
        }
        val configRepository = DefaultMetricsConfigRepository(
            RetrofitMetricsConfigService(retrofit().create(MetricsConfigClient::class.java)),
            LocalMetricsConfigStore(StoreWrapper(dataStore, "config", MetricsClientConfigRepresentation::class.java))
        )

        // Both calls reach the server (requestCount 2), and the server answers the second with
        // 500, so the second equal result has to come from the local store.
        assertEquals(config, configRepository.get())
        assertEquals(config, configRepository.get())
        assertEquals(2, server.requestCount)
    }
}
