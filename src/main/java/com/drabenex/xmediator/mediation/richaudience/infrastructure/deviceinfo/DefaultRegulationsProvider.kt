/*
 * Builds the Regulations sent with a bid request from the stored consent strings and the
 * ConsentConfiguration.
 */
package com.drabenex.xmediator.mediation.richaudience.infrastructure.deviceinfo

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.mediation.richaudience.domain.contract.RegulationsProvider
import com.drabenex.xmediator.mediation.richaudience.domain.entities.ConsentString
import com.drabenex.xmediator.mediation.richaudience.domain.entities.request.Regulations

class DefaultRegulationsProvider(
    private val consentString: ConsentString,
) : RegulationsProvider {
    /**
     * cal and eea are 1 only when economicArea exactly matches california or eea, and 0 otherwise,
     * including when it is null.
     */
    override fun getRegulations(consentConfiguration: ConsentConfiguration) = Regulations(
        cal = if (consentConfiguration.economicArea?.value == "california") 1 else 0,
        cpp = consentString.ccpa.takeUnless {
            it.isEmpty()
        } ?: customCcpaConsent(consentConfiguration),
        eea = if (consentConfiguration.economicArea?.value == "eea") 1 else 0,
        gdpr = consentString.gdpr.takeIf {
            it.isNotEmpty()
        }
    )

    /**
     * doNotSell true gives 1-Y-, false gives 1-N-, and null gives null, so cpp is null when
     * neither source has data.
     */
    private fun customCcpaConsent(consent: ConsentConfiguration): String? = when {
        consent.doNotSell != null -> if (consent.doNotSell == true) "1-Y-" else "1-N-"
        else -> null
    }
}
