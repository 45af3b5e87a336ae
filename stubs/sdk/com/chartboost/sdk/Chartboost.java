// Stand-in for the Chartboost SDK (com.chartboost.sdk): the SDK entry point. Added for the
// Chartboost network. Starting fails for a blank app id or app signature and completes otherwise,
// on the main looper.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Chartboost {
    private static volatile boolean started;

    private Chartboost() {}

    public static void startWithAppId(Context context, String appId, String appSignature,
            StartCallback callback) {
        String error = isBlank(appId) ? "blank app id" : isBlank(appSignature) ? "blank app signature" : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            started |= error == null;
            callback.onStartCompleted(error);
        });
    }

    /** Told on the main looper how a start ended: with no error once the SDK has started. */
    public interface StartCallback {
        void onStartCompleted(String error);
    }

    /** Why an ad of this location cannot load now, or null when it can. */
    static String loadError(String location) {
        return isBlank(location) ? "blank location" : !started ? "Chartboost SDK is not started" : null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
