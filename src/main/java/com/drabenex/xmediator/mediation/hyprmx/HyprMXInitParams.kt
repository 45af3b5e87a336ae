/*
 * Turns a loosely typed settings map into HyprMX initialization parameters. Only the distributor
 * id is required; when it is missing or blank, createFrom returns InvalidConfiguration. The two
 * privacy flags are optional and stay null when absent.
 */
package com.drabenex.xmediator.mediation.hyprmx

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Map keys read by createFrom; the consent and do-not-sell keys match the ones HyprMXLoadParams
 * reads.
 */
private const val distributorIdKey = "distributor_id"
private const val hasUserConsentKey = "com_drabenex_xmediator_has_user_consent"
private const val doNotSellKey = "com_drabenex_xmediator_do_not_sell"

/**
 * Used for initialization of only this particular Adapter (HyprMX).
 */
internal data class HyprMXInitParams(
    val distributorId: String,
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?
) {

    companion object {

        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, HyprMXInitParams> {
            // A safe cast: a missing key or a value of another type gives null instead of
            // throwing, e.g. the string "true" under hasUserConsentKey gives null.
            val distributorId: String? = params[distributorIdKey] as? String
            val hasUserConsent: Boolean? = params[hasUserConsentKey] as? Boolean
            val doNotSell: Boolean? = params[doNotSellKey] as? Boolean
            // null, "" and "   " all fail, while null privacy flags are still accepted.
            return if (distributorId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(
                    HyprMXInitParams(
                        distributorId = distributorId,
                        hasUserConsent = hasUserConsent,
                        doNotSell = doNotSell
                    )
                )
            }
        }
    }
}
