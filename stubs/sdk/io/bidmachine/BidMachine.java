// Stand-in for the BidMachine SDK (io.bidmachine): the privacy settings that the SDK keeps for its
// requests.
package io.bidmachine;

import androidx.annotation.Nullable;

public final class BidMachine {
    private static volatile Boolean subjectToGDPR;
    private static volatile Boolean consent;
    private static volatile String usPrivacyString;

    private BidMachine() {}

    public static void setSubjectToGDPR(boolean subject) {
        subjectToGDPR = subject;
    }

    public static void setConsentConfig(boolean hasConsent, @Nullable String consentString) {
        consent = hasConsent;
    }

    public static void setUSPrivacyString(String usPrivacy) {
        usPrivacyString = usPrivacy;
    }
}
