/*
 * The mediator's entry point for Ogury. It parses string params into OguryInitParams or
 * OguryLoadParams and, if parsing succeeds, starts the SDK or builds an adapter. initialize starts
 * Ogury with the asset key, applies consent and only then informs the SingleInit orchestrator.
 * isInitialized asks that orchestrator about the parsed params. initialize and both adapter
 * factories pass through updateConsent, which forwards a Boolean consent flag when one is present.
 */
package com.drabenex.xmediator.mediation.ogury

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.andThenSuspend
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.ogury.cm.OguryChoiceManagerExternal
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration
import java.lang.ref.WeakReference

/**
 * The params key read by updateConsent. Its value takes effect only when it is a Boolean.
 */
private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"

class XMediatorOguryMediationNetwork : MediationNetwork {

    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // The cast only checks that params is a Map, and entry types are not verified.
        return OguryInitParams.createFrom(params as? Map<String, String>).andThenSuspend { initParams ->
            initOrchestrator.isInitializedFor(initParams)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // A params value that is not a Map becomes an empty map, and validation is left to
        // createFrom.
        return OguryInitParams.createFrom(params as? Map<String, String> ?: emptyMap()).andThenSuspend { initParams ->
            val configuration = OguryConfiguration.Builder(
                applicationContext.applicationContext,
                initParams.assetKey
            ).build()
            Ogury.start(configuration)
            updateConsent(params)
            // Runs only after Ogury.start returns, so an exception from start leaves the
            // orchestrator untouched.
            initOrchestrator.wasInitializedWith(initParams)
            Unit.success()
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Consent is applied before the load params are parsed, so it is updated even when parsing
        // fails and no adapter is made.
        updateConsent(params)
        return OguryLoadParams.createFrom(params as? Map<String, String> ?: emptyMap()).andThenSuspend { loadParams ->
            OguryInterstitialAdapter(loadParams, application).success()
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        updateConsent(params)
        return OguryLoadParams.createFrom(params as? Map<String, String> ?: emptyMap()).andThenSuspend { loadParams ->
            OguryRewardedAdapter(loadParams, application).success()
        }
    }

    private fun updateConsent(params: Map<String, Any?>) {
        // Only a real Boolean counts: the String "true" casts to null, and setConsent is not
        // called.
        val hasConsent = params[KEY_HAS_USER_CONSENT] as? Boolean
        hasConsent?.let {
            OguryChoiceManagerExternal.setConsent(it, "CUSTOM")
        }
    }
}
