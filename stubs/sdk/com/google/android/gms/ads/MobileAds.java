// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the SDK entry point. Initialisation
// completes on the main looper with the SDK itself as the one adapter, ready; no status exists
// before it. There are no mediation adapters here, so disabling their initialisation changes
// nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;

public final class MobileAds {
    private static volatile InitializationStatus status;

    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long start = SystemClock.elapsedRealtime();
        new Handler(Looper.getMainLooper()).post(() -> {
            status = new InitializationStatus(Collections.singletonMap(MobileAds.class.getName(), new AdapterStatus(
                    AdapterStatus.State.READY, (int) (SystemClock.elapsedRealtime() - start), "Ready")));
            listener.onInitializationComplete(status);
        });
    }

    public static void disableMediationAdapterInitialization(Context context) {}

    @Nullable
    public static InitializationStatus getInitializationStatus() {
        return status;
    }
}
