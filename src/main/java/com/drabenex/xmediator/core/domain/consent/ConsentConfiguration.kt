package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner

private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
private const val KEY_ECONOMIC_AREA = "com_drabenex_xmediator_economic_area"

/**
 * The consent values handed to networks and bidders; null means no signal.
 */
data class ConsentConfiguration(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val economicArea: EconomicArea?
) {
    @JvmInline
    value class EconomicArea(val value: String)

    /**
     * The params entries the networks read, only for the values that are set.
     */
    fun toParams(): Map<String, Any> = listOfNotNull(
        hasUserConsent?.let { KEY_HAS_USER_CONSENT to it },
        doNotSell?.let { KEY_DO_NOT_SELL to it },
        economicArea?.let { KEY_ECONOMIC_AREA to it.value }
    ).toMap()

    companion object {
        /**
         * Where GDPR applies the user is in the EEA.
         */
        fun from(consent: ConsentInformation?) = ConsentConfiguration(
            hasUserConsent = consent?.hasConsent,
            doNotSell = null,
            economicArea = if (consent?.gdprApplies == true) EconomicArea("eea") else null
        )
    }
}

internal fun InitPartner.addConsentInformation(consent: ConsentInformation?): InitPartner =
    copy(params = params.putConsent(consent))

internal fun Map<String, Any>.putConsent(consent: ConsentInformation?): Map<String, Any> =
    this + ConsentConfiguration.from(consent).toParams()
