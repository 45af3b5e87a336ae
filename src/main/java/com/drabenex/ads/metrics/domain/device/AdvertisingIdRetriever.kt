/*
 * Fetches the Google Play advertising id once in the background and exposes it through a supplier
 * that never blocks. fetchAdvertisingId must be called first; until its async job finishes, the
 * supplier returns an empty string.
 */
package com.drabenex.ads.metrics.domain.device

import android.content.Context
import com.drabenex.xads.logger.AdsLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class AdvertisingIdRetriever() {

    private val logTag = "device"
    /**
     * Holds the single background fetch; null means no fetch has been started yet.
     */
    private var advertisingId: Deferred<String>? = null

    /**
     * Synchronized so that concurrent callers start at most one fetch.
     */
    @Synchronized
    fun fetchAdvertisingId(context: Context) {
        if (advertisingId == null) {
            AdsLogger.info(logTag) { "Fetching advertising id" }
            advertisingId = GlobalScope.async {
                retrieveAdvertisingId(context) ?: ""
            }
        }
    }

    private fun retrieveAdvertisingId(context: Context): String? {
        // Starts empty, so an exception or limited ad tracking both yield an empty id.
        var advertisingId: String? = ""
        try {
            val advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (!advertisingInfo.isLimitAdTrackingEnabled) {
                advertisingId = advertisingInfo.id
            }
        } catch (e: Exception) {
            AdsLogger.error(logTag, "Failed to retrieve advertising id", e)
        }
        AdsLogger.info(logTag) { "Advertising id: $advertisingId" }
        return advertisingId
    }

    // Yields an empty string until the advertising id has been fetched
    val supplier: () -> String
        get() = {
            if (advertisingId?.isCompleted != true) {
                ""
            } else {
                advertisingId?.getCompleted() ?: ""
            }

        }
}
