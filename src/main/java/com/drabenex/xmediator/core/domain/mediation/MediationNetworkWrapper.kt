/*
 * Wraps one ad network so that callers share a single initialization and every adapter it creates
 * receives the current consent. initIfRequired first asks the network whether it is already
 * initialized. If not, it returns a stored failure or starts or joins one background job, guarded
 * by a mutex, that runs initialize on the IO dispatcher. That job records timing stats on success
 * and stores its outcome in initResult, which waiting callers read after join. The three create
 * methods require the network to also be a MediationNetwork.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.addConsentInformation
import com.drabenex.xmediator.core.domain.consent.putConsent
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class MediationNetworkWrapper(
    val initializableNetwork: InitializableNetwork,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val statsRepository: StatsRepository,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider
) {

    // Guards the start of the initialization job
    private val mutex = Mutex()

    /**
     * Assigned only inside the init job. Callers read it after joining that job, and hasFailed
     * checks isInitialized before reading it.
     */
    private lateinit var initResult: Either<AdapterLoadError, Unit>
    /**
     * Holds the latest init job, which is replaced only when the previous one is no longer active.
     */
    private lateinit var initJob: Job

    suspend fun initIfRequired(
        initPartner: InitPartner,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Consent is read on every call, so both the isInitialized check and any launched
        // initialization see the current consent rather than a cached copy.
        val consent = consentRepository.get()
        val newInitPartner = initPartner.addConsentInformation(consent)
        return when (val isInitializedResult = initializableNetwork.isInitialized(newInitPartner.params, application)) {
            is Either.Error -> {
                error(isInitializedResult.error)
            }
            is Either.Success -> {
                if (isInitializedResult.value) {
                    success(Unit)
                } else {
                    // Once an attempt has ended in error, later calls return that same error and
                    // never launch another attempt.
                    if (hasFailed()) {
                        initResult
                    } else {
                        // The lock makes the check and the launch one step, so concurrent callers
                        // cannot start two jobs. The join happens outside the lock, so the lock is
                        // not held for the whole initialization.
                        mutex.withLock {
                            if (jobNotStarted()) {
                                launchInitJob(newInitPartner, application, activity)
                            }
                        }
                        // Waits for either the job this call launched or the one already running.
                        // Both the try and catch paths assign initResult before the job ends.
                        initJob.join()
                        initResult
                    }
                }
            }
        }
    }

    private fun hasFailed() = this::initResult.isInitialized && initResult is Either.Error
    private fun jobNotStarted() = !this::initJob.isInitialized || !initJob.isActive

    private fun launchInitJob(
        initPartner: InitPartner,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ) {
        // The job lives in its own scope rather than the caller's, so a cancelled caller stops
        // waiting but does not cancel the initialization other callers may be joining.
        initJob = CoroutineScope(coroutineDispatchers.IO).launch {
            try {
                val startTime = timeProvider.nowInMilliseconds()
                val result = initializableNetwork.initialize(
                    initPartner.params,
                    applicationContext,
                    activity
                )
                if (result is Either.Success) {
                    // Duration is the end time minus the start time; for example, a start of 1000
                    // and an end of 1350 records 350 ms under the partner name. It is recorded
                    // only for a successful result.
                    statsRepository.addInitializedNetwork(
                        initPartner.name,
                        timeProvider.nowInMilliseconds() - startTime
                    )
                }
                initResult = result
            } catch (throwable: Throwable) {
                XMediatorLogger.error {
                    logInitError(throwable)
                }

                initResult = error(AdapterLoadError.Initialization)
            }
        }
    }

    suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // A network that is only initializable cannot produce adapters, so callers get
        // UnsupportedType instead.
        val mediationNetwork = (initializableNetwork as? MediationNetwork)
            ?: return error(AdapterLoadError.UnsupportedType)

        val consent = consentRepository.get()
        // Consent is merged into each request's params at creation time.
        val newParams = params.putConsent(consent)

        return mediationNetwork.createInterstitialAdapter(newParams, application, activity)
    }

    suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val mediationNetwork = (initializableNetwork as? MediationNetwork)
            ?: return error(AdapterLoadError.UnsupportedType)

        val consent = consentRepository.get()
        val newParams = params.putConsent(consent)

        return mediationNetwork.createRewardedAdapter(newParams, application, activity)
    }

    suspend fun createBannerAdapter(
        bannerSize: Banner.Size,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        val mediationNetwork = (initializableNetwork as? MediationNetwork)
            ?: return error(AdapterLoadError.UnsupportedType)

        // The public API size is converted to the domain BannerSize before being handed to the
        // network.
        val bannerSizeEntity = BannerSize.from(bannerSize)
        val consent = consentRepository.get()
        val newParams = params.putConsent(consent)

        return mediationNetwork.createBannerAdapter(
            bannerSizeEntity, newParams, application, activity
        )
    }

    /**
     * Uses the runtime class name of the wrapped network, so the log identifies which network
     * failed.
     */
    private fun logInitError(throwable: Throwable): String =
        "${initializableNetwork::class.java.simpleName} initialization failed: $throwable"
}
