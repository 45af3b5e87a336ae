/*
 * Reads and checks the Chartboost app id and signature from a partner's init params, returning
 * either the params or an error, and builds the log message for unusable load params.
 */
package com.drabenex.xmediator.mediation.chartboost

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

private const val appIdKey = "app_id"
private const val appSignatureKey = "app_signature"

internal data class ChartboostInitParams(
    val appId: String,
    val appSignature: String
) {

    companion object {

        /**
         * A missing, non-String or blank app id or app signature gives InvalidConfiguration.
         */
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, ChartboostInitParams> {
            // as? gives null for a non-String value, so such a value fails the blank check just
            // like a missing key.
            val appId = params[appIdKey] as? String
            val appSignature = params[appSignatureKey] as? String
            return if (appId.isNullOrBlank() || appSignature.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(ChartboostInitParams(appId, appSignature))
            }
        }
    }
}

/**
 * Builds the message for load params without a usable ad_location; the message lists the whole
 * params map.
 */
internal fun logCreateFromParams(params: Map<String, String>): String =
    "Chartboost load params need a non-blank ad_location, got: $params"
