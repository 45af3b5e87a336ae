/*
 * Runs WaterfallInstanceResolver over lists of TestNetwork instances and checks how each instance
 * ended (Success, Failure or Unused) and why. The clock is frozen at now, so the confidence
 * deadline is set relative to it: one ms ahead is still open, one ms behind has passed. The
 * success reference and results map collect what the resolver reports back. TestNetwork.events
 * shows which adapters were loaded and destroyed.
 */
package com.drabenex.xmediator.core

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstanceResolver
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WaterfallInstanceResolverTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val now = 10_000L
    /**
     * Frozen at 10 000, so time never moves during a resolve.
     */
    private val clock = TimeProvider { now }
    private val provider = CachingMediationNetworkWrapperProvider(StatsRepository(), CMPEnrichedConsentRepository(null), clock)
    private val loader = AdapterLoader(provider, clock, 100, emptyList(), activity.application, WeakReference(activity)) { wrapper, params ->
        wrapper.createInterstitialAdapter(params, activity.application, WeakReference(activity))
    }
    private val successAdapter = AtomicReference<Loadable?>()
    private val results = AtomicReference(mutableMapOf<String, Any>())

    @Before
    fun setUp() = TestNetwork.reset()

    /**
     * Every instance is TestNetwork with ecpm 1. Fill true loads and false fails with NO_FILL.
     * Null leaves the key out, so that adapter never answers.
     */
    private fun instance(name: String, fill: Boolean?, confidence: Int = 100) = WaterfallAdapterConfiguration(
        id = name,
        name = name,
        classname = TestNetwork::class.java.name,
        ecpm = 1f,
        confidence = confidence,
        params = listOfNotNull("name" to name, fill?.let { "fill" to it }).toMap()
    )

    /**
     * The default deadline is one ms after now, so the confidence timeout has not yet passed.
     */
    private fun resolve(instances: List<WaterfallAdapterConfiguration>, maxConfidenceTimeout: Long = now + 1) = runBlocking {
        WaterfallInstanceResolver(clock, loader, "uuid").resolve(
            "placement-1", instances, successAdapter, AtomicReference(), maxConfidenceTimeout, 50, AtomicInteger(0), results
        )
    }

    /**
     * One line per result: the class name, the instance id, and the cause for Attempted results
     * only, otherwise null.
     */
    private fun List<InternalInstanceResult>.summary() = map {
        "${it::class.simpleName} ${it.configuration.id} ${(it as? InternalInstanceResult.Attempted)?.cause}"
    }

    @Test
    fun failedAndTimedOutInstancesGiveWayToTheFirstThatLoadsAndTheRestAreUnused() {
        val resolved = resolve(listOf(instance("a", false), instance("b", null), instance("c", true), instance("d", true)))

        assertEquals(
            listOf(
                "Failure a LoadFailed(description=RequestFailed(errorCode=null, errorMessage=null, description=NO_FILL))",
                "Failure b Timeout",
                "Success c null",
                "Unused d null"
            ),
            resolved.summary()
        )
        // Each failed or timed-out adapter is destroyed before the next one loads, and d is never
        // loaded.
        assertEquals(listOf("load a", "destroy a", "load b", "destroy b", "load c"), TestNetwork.events)
        // The position counts from one: c, the third instance, is the one that loaded.
        assertEquals(3, results.get()["waterfall_attempt_position"])
        assertNotNull(successAdapter.get())
    }

    @Test
    fun negativeConfidenceIsSkippedAndLowConfidenceOnlyAfterTheConfidenceTimeout() {
        // Confidence -1 is skipped with "no_reason" in both runs. Confidence 10 is skipped with
        // "confidence_timeout" when the deadline has already passed (now - 1) and loads when it is
        // still ahead (the default, now + 1).
        val instances = listOf(instance("never", true, confidence = -1), instance("low", true, confidence = 10))

        assertEquals(
            listOf("Failure never ${InstanceError.Skipped("no_reason")}", "Failure low ${InstanceError.Skipped("confidence_timeout")}"),
            resolve(instances, maxConfidenceTimeout = now - 1).summary()
        )
        assertEquals(listOf("Failure never ${InstanceError.Skipped("no_reason")}", "Success low null"), resolve(instances).summary())
    }
}
