/*
 * Wraps Unity Ads' callback-based start in a suspend call. The game id and test flag from
 * UnityInitParams go straight to UnityAds.initialize, and the caller resumes with success or an
 * error once the listener fires.
 */
package com.drabenex.xmediator.mediation.unity.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.unity.UnityInitParams
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import kotlin.coroutines.coroutineContext

/**
 * Starts the Unity Ads SDK and suspends until it reports the end; a failure gives Initialization.
 */
internal class InitAction {
    /**
     * wrapCallback suspends in the caller's coroutine context until the listener resumes the
     * SafeContinuation.
     */
    suspend fun initialize(context: Context, params: UnityInitParams): Either<AdapterLoadError, Unit> =
        wrapCallback(coroutineContext) { continuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
            UnityAds.initialize(context, params.gameId, params.test, object : IUnityAdsInitializationListener {
                // Completion resumes with success carrying no value.
                override fun onInitializationComplete() = continuation.resume(success(Unit))

                // The failure message is dropped, so every failure looks the same to the caller.
                override fun onInitializationFailed(message: String) = continuation.resume(error(AdapterLoadError.Initialization))
            })
        }
}
