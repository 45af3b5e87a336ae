package com.drabenex.xmediator.mediation.vungle

private const val placementIdKey = "placement_id"

internal data class VungleLoadParams(
    val placementId: String,
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?
) {

    companion object {

        /**
         * Null for a missing, blank or non-String placement id; the consent flags as in
         * VungleInitParams.
         */
        fun createFrom(params: Map<String, Any?>): VungleLoadParams? =
            (params[placementIdKey] as? String)?.takeIf { it.isNotBlank() }?.let {
                VungleLoadParams(it, params[hasUserConsentKey] as? Boolean, params[doNotSellKey] as? Boolean)
            }
    }
}
