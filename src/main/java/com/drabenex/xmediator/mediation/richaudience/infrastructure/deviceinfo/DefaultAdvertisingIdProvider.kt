/*
 * Caches the device advertising ID from Google Play services in a Deferred that fetchAdvertisingId
 * starts, and getIdfa reads it without suspending. fetchAdvertisingId has to run first. Until the
 * lookup finishes, or if it never started, getIdfa returns an empty string.
 */
package com.drabenex.xmediator.mediation.richaudience.infrastructure.deviceinfo

import android.content.Context

import com.drabenex.xmediator.mediation.richaudience.domain.contract.IdfaProvider
import com.google.android.gms.ads.identifier.AdvertisingIdClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class DefaultAdvertisingIdProvider : IdfaProvider {
    private var advertisingId: Deferred<String>? = null

    /**
     * The getter builds a fresh lambda on every access, so each getIdfa call sees the current
     * completion state. getCompleted is only reached once isCompleted is true.
     */
    private val supplier: () -> String
        get() = {
            advertisingId
                ?.takeIf { it.isCompleted }
                ?.getCompleted()
                ?: ""
        }

    fun fetchAdvertisingId(context: Context) {
        // Only the first call starts a lookup; later calls keep the existing Deferred, even with a
        // different Context.
        if (advertisingId == null) {
            // The context has no dispatcher, so async runs on Dispatchers.Default and keeps the
            // blocking Play services call off the caller's thread.
            advertisingId = CoroutineScope(GlobalScope.coroutineContext).async {
                retrieveAdvertisingId(context) ?: ""
            }
        }
    }

    private fun retrieveAdvertisingId(context: Context): String? =
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // When limit ad tracking is on, an empty string is used instead of the ID. A null id
            // becomes empty through the elvis in fetchAdvertisingId, and any exception also yields
            // an empty string.
            if (!adInfo.isLimitAdTrackingEnabled) {
                adInfo.id
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }

    override fun getIdfa(): String = supplier()
}
