// Stand-in for the Ogury SDK (com.ogury): starts the SDK. A blank asset key leaves it unstarted, so
// that every ad load then fails with an error.
package com.ogury.sdk;

import android.util.Log;

public final class Ogury {
    private static volatile boolean started;

    private Ogury() {}

    public static void start(OguryConfiguration configuration) {
        if (configuration.assetKey == null || configuration.assetKey.trim().isEmpty()) {
            Log.e("Ogury", "not started: blank asset key");
            return;
        }
        started = true;
    }

    /** Whether a start succeeded; read by this stand-in's ads. */
    public static boolean isStarted() {
        return started;
    }
}
