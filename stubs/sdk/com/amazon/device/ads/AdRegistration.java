// Stand-in for Amazon Publisher Services (com.amazon.device.ads): the SDK's registration with the
// app key. A blank key fails; until a key is registered, bid requests fail.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static volatile AdRegistration instance;

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        if (appKey == null || appKey.trim().isEmpty()) {
            throw new IllegalArgumentException("APS app key is blank");
        }
        instance = new AdRegistration(appKey);
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void enableLogging(boolean enable) {}

    public static void enableTesting(boolean enable) {}
}
