/*
 * Runs Google Mobile Ads initialization behind a process-wide mutex, so concurrent callers of
 * initialize go through one at a time. Once initialized is true, initialize returns success
 * without calling the SDK again. Otherwise it keeps the application context weakly and suspends
 * until initializeCallback reports its result.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.MobileAds
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object SingleInit {
    /**
     * Held for the whole of initialize, including the suspended SDK callback, so a waiting caller
     * only checks the flag after the earlier call has finished.
     */
    private val mutex: Mutex = Mutex()
    /**
     * When true, initialize goes straight to success; isInitialized reports this value as it is.
     */
    internal var initialized: Boolean = false
    /**
     * Starts empty, so get() returns null until initialize has run past the flag check at least
     * once.
     */
    var weakApplicationContext: WeakReference<Context> = WeakReference(null)

    fun isInitialized(): Either<AdapterLoadError, Boolean> = success(initialized)

    suspend fun initialize(
        applicationContext: Context,
        initParams: GoogleInitParams
    ): Either<AdapterLoadError, Unit> = mutex.withLock {
        if (initialized) {
            success(Unit)
        } else {
            // Keeps applicationContext.applicationContext, not the context passed in, so an
            // Activity given by the caller is not what gets held.
            weakApplicationContext = WeakReference(applicationContext.applicationContext)
            // wrapCallback suspends until the callback resumes the continuation, and that result
            // becomes initialize's return value.
            wrapCallback(coroutineContext) { continuation ->
                initializeCallback(initParams, applicationContext) { result ->
                    continuation.resume(result)
                }
            }
        }
    }

    @Suppress("unused")
    internal fun getInitializedAdaptersAsString(): String {
        // A null status or map gives "[]"; otherwise one "<adapter class>=<state>" entry per
        // adapter, e.g. "[com.google.android.gms.ads.MobileAds=READY]".
        return MobileAds.getInitializationStatus()?.adapterStatusMap?.let { statusMap ->
            statusMap.map { entry ->
                entry.key + "=" + entry.value.initializationState
            }
        }.orEmpty().joinToString(",", "[", "]")
    }
}
