/*
 * Maps the core's consent configuration to the Regulations a bid request carries; each
 * implementation decides the mapping.
 */
package com.drabenex.xmediator.mediation.richaudience.domain.contract

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.mediation.richaudience.domain.entities.request.Regulations

interface RegulationsProvider {
    fun getRegulations(consentConfiguration: ConsentConfiguration): Regulations
}
