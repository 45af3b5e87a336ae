/*
 * Connects the HyprMX SDK to the mediation layer. Raw parameter maps are parsed into init or load
 * params, and a parse error is returned unchanged through flatMap. initialize turns the SDK's
 * listener callbacks into a suspending result with wrapCallback. On success it records the params
 * in initOrchestrator, which isInitialized later queries. Every adapter factory sends the consent
 * flag to the SDK before it builds its adapter.
 */
package com.drabenex.xmediator.mediation.hyprmx

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXIf
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class XMediatorHyprMXMediationNetwork : MediationNetwork {

    /**
     * Shared by isInitialized and the init listener, and written only from initializationComplete,
     * so a failed initialization leaves it unchanged.
     */
    internal val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        HyprMXInitParams.createFrom(params).flatMap {
            initOrchestrator.isInitializedFor(it)
        }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> =
        HyprMXInitParams.createFrom(params).flatMap { initParams ->
            activity.get()?.let { safeActivity ->
                initializeHyprMX(applicationContext, initParams, safeActivity)
            } ?: error(AdapterLoadError.RequestFailed(description = "MISSING_ACTIVITY"))
        }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        HyprMXLoadParams.createFrom(params).flatMap { loadParams ->
            updateConsent(loadParams)
            // Consent was pushed just above, so the SDK holds the latest status before the adapter
            // exists; the rewarded factory builds the same fullscreen adapter type.
            success(HyprMXFullscreenAdapter(loadParams))
        }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        HyprMXLoadParams.createFrom(params).flatMap { loadParams ->
            updateConsent(loadParams)
            success(HyprMXFullscreenAdapter(loadParams))
        }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        HyprMXLoadParams.createFrom(params).flatMap { loadParams ->
            updateConsent(loadParams)
            // Unlike the fullscreen adapters, the banner also receives the weak activity reference
            // and the requested size.
            success(
                HyprMXBannerAdapter(
                    loadParams,
                    activityWeakReference,
                    bannerSize
                )
            )
        }

    private suspend fun initializeHyprMX(
        applicationContext: Context,
        initParams: HyprMXInitParams,
        activity: Activity
    ): Either<AdapterLoadError, Unit> {
        // Read on the IO dispatcher before the callback is wrapped, so the preferences access
        // finishes before HyprMX.initialize is called.
        val userId = getUserId(activity)
        return wrapCallback(coroutineContext) { safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
            initParams.hasUserConsent?.let {
                val consentStatus =
                    if (it) ConsentStatus.CONSENT_GIVEN
                    else ConsentStatus.CONSENT_DECLINED
                HyprMX.initialize(
                    applicationContext,
                    initParams.distributorId,
                    userId,
                    consentStatus,
                    getInitializationListener(initParams, safeContinuation)
                )
            } ?: HyprMX.initialize(
                applicationContext,
                initParams.distributorId,
                userId,
                getInitializationListener(initParams, safeContinuation)
            )
        }
    }

    /**
     * Does nothing when hasUserConsent is null, so a missing flag never overwrites a status set
     * earlier.
     */
    private fun updateConsent(loadParams: HyprMXLoadParams) {
        loadParams.hasUserConsent?.let {
            val consentStatus =
                if (it) ConsentStatus.CONSENT_GIVEN
                else ConsentStatus.CONSENT_DECLINED
            HyprMX.setConsentStatus(consentStatus)
        }
    }

    // Reads the stored user id, creating and persisting a new one on first use.
    private suspend fun getUserId(activity: Activity): String =
        withContext(Dispatchers.IO) {
            val preferences = activity.getPreferences(Context.MODE_PRIVATE)
            // Activity.getPreferences is private to that activity class. On the first call no
            // entry exists, so a random UUID is generated, saved asynchronously with apply and
            // returned. Later calls from the same activity class return the stored id.
            preferences.getString(USER_ID_KEY, null) ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(USER_ID_KEY, it).apply() }
        }

    private fun getInitializationListener(
        initParams: HyprMXInitParams,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) = object : HyprMXIf.HyprMXInitializationListener {
        // Params are recorded before the continuation resumes, so the resumed caller already sees
        // isInitialized return true for them.
        override fun initializationComplete() {
            initOrchestrator.wasInitializedWith(initParams)
            safeContinuation.resume(success(Unit))
        }

        // The orchestrator is left untouched, so a later initialize call runs the SDK
        // initialization again.
        override fun initializationFailed() {
            safeContinuation.resume(error(AdapterLoadError.RequestFailed(description = "INITIALIZATION_FAILED")))
        }
    }

    private companion object {
        /**
         * Key for the user id inside the activity's private preferences file.
         */
        const val USER_ID_KEY = "hyprmx_user_id"
    }
}
