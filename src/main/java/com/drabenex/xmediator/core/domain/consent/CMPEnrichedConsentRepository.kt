package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation

/**
 * The consent that networks and bidders are given: the one the app passed at init, if any.
 */
internal class CMPEnrichedConsentRepository(private val consentInformation: ConsentInformation?) {
    fun get(): ConsentInformation? = consentInformation
}
