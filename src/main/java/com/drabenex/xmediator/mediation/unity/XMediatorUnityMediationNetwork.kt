/*
 * Adapts the Unity Ads SDK to the MediationNetwork contract. Each entry point casts the untyped
 * params to a string map and parses them into UnityInitParams or UnityLoadParams. A parse error is
 * returned unchanged; otherwise the result is built. initialize writes consent metadata, runs
 * InitAction and, on success, records the params in the SingleInit orchestrator, which
 * isInitialized later consults. The adapter factories also write consent before parsing.
 */
package com.drabenex.xmediator.mediation.unity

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
import com.drabenex.xmediator.mediation.unity.utils.InitAction
import com.unity3d.ads.metadata.MetaData
import java.lang.ref.WeakReference

class XMediatorUnityMediationNetwork : MediationNetwork {
    /**
     * This state is shared across calls on this instance: initialize records into it and
     * isInitialized queries it.
     */
    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Generic types are erased, so this cast always succeeds for a Map and does not check that
        // the values are Strings.
        @Suppress("UNCHECKED_CAST")
        val stringParam = params as Map<String, String>
        return when (val parsedParams = UnityInitParams.createFrom(stringParam)) {
            is Either.Error -> error(parsedParams.error)
            is Either.Success -> initOrchestrator.isInitializedFor(parsedParams.value)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Consent is written before parsing, so it is applied even when the params fail to parse.
        setupConsent(applicationContext, params)

        @Suppress("UNCHECKED_CAST")
        val stringParam = params as Map<String, String>
        return when (val parsedParams = UnityInitParams.createFrom(stringParam)) {
            is Either.Error -> error(parsedParams.error)
            is Either.Success -> {
                InitAction().initialize(applicationContext, parsedParams.value)
                    .onSuccess {
                        // The params are recorded only on a successful InitAction result. A failed
                        // init leaves the orchestrator as it was.
                        initOrchestrator.wasInitializedWith(parsedParams.value)
                    }
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        setupConsent(application, params)
        @Suppress("UNCHECKED_CAST")
        val stringParam = params as? Map<String, String> ?: emptyMap()
        return when (val parsedParams = UnityLoadParams.createFrom(stringParam)) {
            is Either.Error -> error(parsedParams.error)
            is Either.Success -> success(UnityFullscreenAdapter(parsedParams.value))
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        setupConsent(application, params)

        @Suppress("UNCHECKED_CAST")
        val stringParam = params as? Map<String, String> ?: emptyMap()
        return when (val parsedParams = UnityLoadParams.createFrom(stringParam)) {
            is Either.Error -> error(parsedParams.error)
            is Either.Success -> success(UnityFullscreenAdapter(parsedParams.value))
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        setupConsent(application, params)

        @Suppress("UNCHECKED_CAST")
        val stringParam = params as? Map<String, String> ?: emptyMap()
        return when (val parsedParams = UnityLoadParams.createFrom(stringParam)) {
            is Either.Error -> error(parsedParams.error)
            is Either.Success -> success(UnityBannerAdapter(bannerSize, parsedParams.value, activityWeakReference))
        }
    }

    private fun setupConsent(context: Context, params: Map<String, Any>) {
        val metaData = MetaData(context)
        // Only real Boolean values are used here, so a String "true" is ignored, unlike the
        // toString parsing in StackInitParams.
        val hasConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean
        hasConsent?.let {
            metaData.set("gdpr.consent", it)
            metaData.commit()
        }
        val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
        doNotSell?.let {
            // privacy.consent is the inverse of do-not-sell: doNotSell = true commits
            // privacy.consent = false.
            metaData.set("privacy.consent", !it)
            metaData.commit()
        }
    }
}
