/*
 * Sends reported exceptions to AdsLogger under the "CrashLogger" tag; plain messages fall through
 * to the interface's empty default.
 */
package com.drabenex.ads.metrics.domain

import com.drabenex.xads.logger.AdsLogger

class LocalCrashLogger : CrashLogger {
    override fun log(message: String) {
        super.log(message)
    }

    override fun logError(e: Exception) {
        // A null exception message is logged as an empty string.
        AdsLogger.error("CrashLogger", e.message ?: "", e)
    }
}
