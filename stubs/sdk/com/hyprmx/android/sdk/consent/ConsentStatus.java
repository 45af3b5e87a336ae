// Stand-in for the HyprMX SDK (com.hyprmx.android.sdk): the user's consent.
package com.hyprmx.android.sdk.consent;

public enum ConsentStatus {
    CONSENT_GIVEN,
    CONSENT_DECLINED
}
