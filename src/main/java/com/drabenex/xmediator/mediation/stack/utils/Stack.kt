/*
 * Passes consent settings to the BidMachine SDK. The ConsentConfiguration overload unwraps its
 * fields and delegates to the primitive overload, which pushes only the values that are non-null.
 */
package com.drabenex.xmediator.mediation.stack.utils

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import io.bidmachine.BidMachine

object Stack {
    fun updateConsent(consentConfiguration: ConsentConfiguration) {
        consentConfiguration.let {
            updateConsent(
                it.hasUserConsent,
                it.doNotSell,
                it.economicArea?.value
            )
        }
    }

    //BidMachine
    fun updateConsent(hasConsent: Boolean?, doNotSell: Boolean?, economicArea: String?) {
        // The GDPR subject flag is set only when hasConsent is known, so an economic area with
        // null consent is ignored.
        hasConsent?.let {
            economicArea?.let { area ->
                BidMachine.setSubjectToGDPR(isInEea(area))
            }
            BidMachine.setConsentConfig(it, null)
        }

        doNotSell?.let {
            // For example, doNotSell = true sends "1-Y-".
            val ccpaString = if (it) "1-Y-" else "1-N-"
            BidMachine.setUSPrivacyString(ccpaString)
        }
    }

    private fun isInEea(value: String): Boolean {
        // The match is exact and case-sensitive, so "EEA" yields false.
        return value == "eea"
    }
}
