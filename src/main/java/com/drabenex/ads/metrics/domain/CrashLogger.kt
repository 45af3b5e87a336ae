/*
 * Contract for crash reporting; log defaults to a no-op, while logError must be implemented.
 */
package com.drabenex.ads.metrics.domain

interface CrashLogger {
    fun log(message: String) {}
    fun logError(e: java.lang.Exception)
}
