// Stand-in for the Ogury SDK (com.ogury): consent given by the app's own consent tool.
package com.ogury.cm;

public final class OguryChoiceManagerExternal {
    private static volatile Boolean consent;

    private OguryChoiceManagerExternal() {}

    public static void setConsent(boolean consent, String consentManagerName) {
        OguryChoiceManagerExternal.consent = consent;
    }
}
