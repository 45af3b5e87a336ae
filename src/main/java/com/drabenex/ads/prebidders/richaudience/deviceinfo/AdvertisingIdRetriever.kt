/*
 * Looks up the advertising id once in the background and gives "" when ad tracking is limited or
 * the lookup fails. It hands out a non-blocking supplier that also gives "" until that lookup
 * finishes.
 */
package com.drabenex.ads.prebidders.richaudience.deviceinfo

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

internal class AdvertisingIdRetriever {

    private var advertisingId: Deferred<String>? = null

    @Synchronized
    fun fetchAdvertisingId(context: Context) {
        if (advertisingId == null) {
            advertisingId = GlobalScope.async {
                retrieveAdvertisingId(context) ?: ""
            }
        }
    }

    private fun retrieveAdvertisingId(context: Context): String? {
        return try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            return if (!info.isLimitAdTrackingEnabled)
                info.id
            else
                ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The lambda checks for completion on every call, so one supplier can be handed out before the
     * id arrives.
     */
    fun getSupplier(): () -> String = {
        advertisingId
                ?.takeIf { it.isCompleted }
                ?.getCompleted()
                ?: ""
    }
}
