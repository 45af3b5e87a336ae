// Stand-in for the HyprMX SDK (com.hyprmx.android.sdk): one fullscreen ad (interstitial or
// rewarded) of a placement. Added for the HyprMX fullscreen adapter.
// Loading fails for a blank placement id or before the SDK is initialised and succeeds otherwise;
// showing a loaded ad reports displayed, impression, reward, then closed. Callbacks come on the
// main looper.
package com.hyprmx.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXState;

public final class Placement {
    private final String placementId;
    private PlacementListener listener;
    private boolean loaded;

    public Placement(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(PlacementListener listener) {
        this.listener = listener;
    }

    public boolean isAdAvailable() {
        return loaded;
    }

    public void load() {
        String error = placementId == null || placementId.trim().isEmpty() ? "blank placement id"
                : HyprMX.getInitializationState() != HyprMXState.INITIALIZATION_COMPLETE
                ? "HyprMX SDK is not initialized" : null;
        post(() -> {
            loaded = error == null;
            if (listener == null) return;
            if (error == null) listener.onAdLoaded(); else listener.onAdFailedToLoad(error);
        });
    }

    public void show() {
        boolean wasLoaded = loaded;
        loaded = false;
        post(() -> {
            if (listener == null) return;
            if (!wasLoaded) {
                listener.onAdFailedToShow("no ad loaded");
                return;
            }
            listener.onAdDisplayed();
            listener.onAdImpression();
            listener.onAdRewarded();
            listener.onAdClosed();
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
