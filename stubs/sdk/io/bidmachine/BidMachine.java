// Stand-in for the BidMachine SDK (io.bidmachine): the SDK start and the privacy settings that the
// SDK keeps for its requests. The start fails for a blank seller id and completes otherwise, on the
// main looper. The start is added for the Stack network.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import io.bidmachine.utils.BMError;

public final class BidMachine {
    private static volatile Boolean subjectToGDPR;
    private static volatile Boolean consent;
    private static volatile String usPrivacyString;
    private static volatile boolean initialized;

    private BidMachine() {}

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String sellerId, InitializationCallback callback) {
        boolean ok = sellerId != null && !sellerId.trim().isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized |= ok;
            if (ok) {
                callback.onInitialized();
            } else {
                callback.onInitializationFailed(new BMError(4, "blank seller id"));
            }
        });
    }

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
