/*
 * Runs one waterfall instance through a chain of Either steps: wrapper lookup, network init,
 * adapter creation, then a timed load. The first error skips the remaining steps and is returned
 * as it is. The load step turns the adapter's listener callbacks into a suspension and clears the
 * listener afterwards.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.toInitClientBidderPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Loads one waterfall instance: the network's wrapper joins its init with the settings of its
 * partner in [partners] (or starts it), as client bidding does, then creates the adapter with
 * [createAdapter], and the adapter loads within [loadTimeout] milliseconds. An adapter that
 * fails or runs out of time is destroyed.
 */
internal class AdapterLoader(
    private val wrapperProvider: CachingMediationNetworkWrapperProvider,
    private val timeProvider: TimeProvider,
    private val loadTimeout: Long,
    private val partners: List<Partner>,
    private val application: Application,
    private val activity: WeakReference<Activity>,
    private val createAdapter: suspend (MediationNetworkWrapper, Map<String, Any>) -> Either<AdapterLoadError, Loadable>
) {
    /**
     * Latency is measured from before the wrapper lookup, so it includes init and creation; e.g.
     * start at 1000 ms and loaded at 1350 ms gives 350 ms.
     */
    suspend fun load(config: WaterfallAdapterConfiguration): Either<AdapterLoadError, AdapterLoadResult> {
        val startTime = timeProvider.nowInMilliseconds()
        return wrapperProvider.get(config.classname)
            .flatMap { wrapper -> initIfRequired(wrapper, config.classname).flatMap { createAdapter(wrapper, config.params) } }
            .flatMap { adapter ->
                loadAdapter(adapter).flatMap { creativeId ->
                    success(AdapterLoadResult(adapter, creativeId, (timeProvider.nowInMilliseconds() - startTime).milliseconds))
                }
            }
    }

    /**
     * A classname with no matching partner skips init and counts as success; only the first
     * matching partner's settings are used.
     */
    private suspend fun initIfRequired(wrapper: MediationNetworkWrapper, classname: String): Either<AdapterLoadError, Unit> =
        partners.firstOrNull { it.classname == classname }
            ?.let { wrapper.initIfRequired(it.toInitClientBidderPartner(), application, activity) } ?: success(Unit)

    private suspend fun loadAdapter(adapter: Loadable): Either<AdapterLoadError, String?> {
        // A timeout makes withTimeoutOrNull return null, which becomes the Timeout error;
        // loadTimeout is in milliseconds.
        val result = withTimeoutOrNull(loadTimeout) {
            wrapCallback(coroutineContext) { continuation: SafeContinuation<Either<AdapterLoadError, String?>> ->
                adapter.loadListener = object : LoadableListener {
                    // SafeContinuation keeps only the first callback, so a network that calls both
                    // listeners resolves with whichever came first.
                    override fun onLoaded(creativeId: String?) = continuation.resume(success(creativeId))

                    override fun onFailedToLoad(error: AdapterLoadError) = continuation.resume(Either.Error(error))
                }
                // load is called only after the listener is set, so a callback made synchronously
                // inside load is not missed.
                adapter.load()
            }
        } ?: error(AdapterLoadError.Timeout)
        // Cleared on every outcome, timeout included, so the adapter no longer reports to this
        // finished wait.
        adapter.loadListener = null
        // Failed or timed-out adapters are destroyed here; a loaded one is returned to the caller,
        // who then owns it.
        if (result is Either.Error) adapter.destroy()
        return result
    }
}
