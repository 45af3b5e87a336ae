/*
 * Connects Chartboost to the mediation layer. Init params are checked first, then the SDK is
 * started through a callback turned into a suspension. A SingleInit is told the params after a
 * successful start, and isInitialized asks it about them. Adapters are built from the string load
 * params: one fullscreen adapter serves interstitial and rewarded, and the banner adapter also
 * holds the activity and size.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import android.app.Application
import android.content.Context
import com.chartboost.sdk.Chartboost
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

class XMediatorChartboostMediationNetwork : MediationNetwork {

    /**
     * There is one per network object, so every call on this object shares the init record.
     */
    private val initOrchestrator = SingleInit()

    /**
     * Invalid params give InvalidConfiguration before the orchestrator is asked.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        ChartboostInitParams.createFrom(params).flatMap { initOrchestrator.isInitializedFor(it) }

    /**
     * Suspends until the SDK has started; the params are recorded only once it has.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> =
        ChartboostInitParams.createFrom(params).flatMap { initParams ->
            wrapCallback(coroutineContext) { continuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
                Chartboost.startWithAppId(applicationContext, initParams.appId, initParams.appSignature) { startError ->
                    if (startError == null) {
                        // Recorded before resuming, so a caller that wakes and checks
                        // isInitialized sees the params.
                        initOrchestrator.wasInitializedWith(initParams)
                        continuation.resume(success(Unit))
                    } else {
                        // Every start error maps to Initialization; the error's details are not
                        // kept.
                        continuation.resume(error(AdapterLoadError.Initialization))
                    }
                }
            }
        }

    /**
     * Interstitials reuse the rewarded path and get the same fullscreen adapter.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ) = createRewardedAdapter(params, application, activityWeakReference)

    /**
     * Bad load params fail before any adapter exists, so nothing is created on error.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        ChartboostLoadParams.createFrom(params.asStrings()).flatMap { success(ChartboostFullscreenAdapter(it)) }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        ChartboostLoadParams.createFrom(params.asStrings()).flatMap {
            // The activity reference is only stored here, so a missing activity shows up only when
            // the banner loads.
            success(ChartboostBannerAdapter(it, activityWeakReference, bannerSize))
        }

    // Unchecked cast: the values are not checked to be Strings; the load params read only Strings.
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any>.asStrings() = this as Map<String, String>
}
