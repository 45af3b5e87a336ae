/*
 * Turns a loosely typed map into the parameters for a single HyprMX ad load. It follows the same
 * rules as HyprMXInitParams but requires a placement id instead of a distributor id.
 */
package com.drabenex.xmediator.mediation.hyprmx

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

private const val placementIdKey = "placement_id"

private const val hasUserConsentKey = "com_drabenex_xmediator_has_user_consent"

private const val doNotSellKey = "com_drabenex_xmediator_do_not_sell"

internal data class HyprMXLoadParams(
    val placementId: String,
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?
) {

    companion object {

        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, HyprMXLoadParams> {
            // Safe casts give null for a missing key or a value of the wrong type, so bad input
            // ends in the error branch below instead of an exception.
            val placementId: String? = params[placementIdKey] as? String
            val hasUserConsent: Boolean? = params[hasUserConsentKey] as? Boolean
            val doNotSell: Boolean? = params[doNotSellKey] as? Boolean
            // A blank placement id is rejected the same way as a missing one, e.g. " " gives
            // InvalidConfiguration.
            return if (placementId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(
                    HyprMXLoadParams(
                        placementId = placementId,
                        hasUserConsent = hasUserConsent,
                        doNotSell = doNotSell
                    )
                )
            }
        }
    }
}
