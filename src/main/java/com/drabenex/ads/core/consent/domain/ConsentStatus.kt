/*
 * Consent states; the only one declared is that no consent is needed.
 */
package com.drabenex.ads.core.consent.domain

sealed class ConsentStatus {
    object NotRequired : ConsentStatus()
}
