/*
 * Checks how MediationNetworkWrapper starts a network. Concurrent callers share a single
 * TestNetwork.initialize call. A failure is kept and returned again without a new attempt. Only
 * successful starts are recorded in StatsRepository, and a counting clock makes the recorded init
 * time predictable.
 */
package com.drabenex.xmediator.core

import android.app.Activity
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediationNetworkWrapperTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val partner = InitPartner("test", emptyMap())
    private val stats = StatsRepository()
    // Each reading is 250 ms after the one before.
    private val clock = AtomicLong(750)
    /**
     * JUnit makes a new test instance per method, so each test gets a fresh wrapper; TestNetwork
     * keeps its state in its companion, which is why setUp clears it.
     */
    private val wrapper = MediationNetworkWrapper(
        TestNetwork(),
        CoroutineDispatchers(),
        stats,
        CMPEnrichedConsentRepository(null),
        TimeProvider { clock.addAndGet(250) }
    )

    @Before
    fun setUp() = TestNetwork.reset()

    private suspend fun initIfRequired() = wrapper.initIfRequired(partner, activity.application, WeakReference(activity))

    @Test
    fun concurrentCallersShareOneInitialization() = runBlocking {
        // The three async blocks run on runBlocking's single thread; TestNetwork.initialize
        // suspends for 50 ms, which lets the other two callers arrive while the first start is
        // still pending.
        val results = List(3) { async { initIfRequired() } }.awaitAll()

        assertEquals(List(3) { Either.Success(Unit) }, results)
        assertEquals(listOf("network init"), TestNetwork.events)
        // 250 is one step of the clock, the gap between two consecutive readings such as 1000 and
        // 1250 taken around the single start.
        assertEquals(mapOf("test" to 250L), stats.initializedNetworks)
    }

    @Test
    fun aFailedInitializationIsReturnedWithoutRetry() = runBlocking {
        TestNetwork.initResult = error(AdapterLoadError.Initialization)

        assertEquals(Either.Error(AdapterLoadError.Initialization), initIfRequired())
        // The second call fails too, and the single "network init" event shows it did not call
        // initialize again.
        assertEquals(Either.Error(AdapterLoadError.Initialization), initIfRequired())
        assertEquals(listOf("network init"), TestNetwork.events)
        // A failed start leaves no entry.
        assertEquals(emptyMap<String, Long>(), stats.initializedNetworks)
    }
}
