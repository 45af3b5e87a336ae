// Stand-in for the HyprMX SDK (com.hyprmx.android.sdk): the SDK entry point. Initialisation fails
// for a blank distributor or user id and completes otherwise.
package com.hyprmx.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.hyprmx.android.sdk.consent.ConsentStatus;

public final class HyprMX {
    private static volatile HyprMXState state = HyprMXState.NOT_INITIALIZED;
    private static volatile ConsentStatus consentStatus;

    private HyprMX() {}

    public static HyprMXState getInitializationState() {
        return state;
    }

    public static void initialize(Context context, String distributorId, String userId,
            ConsentStatus consentStatus, HyprMXIf.HyprMXInitializationListener listener) {
        setConsentStatus(consentStatus);
        initialize(context, distributorId, userId, listener);
    }

    public static void initialize(Context context, String distributorId, String userId,
            HyprMXIf.HyprMXInitializationListener listener) {
        // Only blank ids fail here and no server is contacted, while the real SDK initialises
        // against HyprMX's servers.
        boolean ok = !isBlank(distributorId) && !isBlank(userId);
        new Handler(Looper.getMainLooper()).post(() -> {
            state = ok ? HyprMXState.INITIALIZATION_COMPLETE : HyprMXState.INITIALIZATION_FAILED;
            if (ok) {
                listener.initializationComplete();
            } else {
                listener.initializationFailed();
            }
        });
    }

    public static void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
