// Stand-in for the Unity Ads SDK (com.unity3d.ads): the SDK entry point. Added for the Unity init
// action. Initialisation fails for a blank game id and completes
// otherwise, on the main looper.
package com.unity3d.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    private static volatile boolean initialized;

    private UnityAds() {}

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String gameId, boolean testMode,
            IUnityAdsInitializationListener listener) {
        boolean ok = gameId != null && !gameId.trim().isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized |= ok;
            if (ok) {
                listener.onInitializationComplete();
            } else {
                listener.onInitializationFailed("blank game id");
            }
        });
    }
}
