package com.drabenex.xmediator.mediation.vungle

private const val appIdKey = "app_id"
internal const val hasUserConsentKey = "com_drabenex_xmediator_has_user_consent"
internal const val doNotSellKey = "com_drabenex_xmediator_do_not_sell"

internal data class VungleInitParams(
    val appId: String,
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?
) {

    companion object {

        /**
         * Null for a missing, blank or non-String app id. The consent flags are null when absent
         * or not Boolean.
         */
        fun createFrom(params: Map<String, Any?>): VungleInitParams? =
            (params[appIdKey] as? String)?.takeIf { it.isNotBlank() }?.let {
                VungleInitParams(it, params[hasUserConsentKey] as? Boolean, params[doNotSellKey] as? Boolean)
            }
    }
}
