// Stand-in for the Vungle SDK (com.vungle.warren): one fullscreen ad (interstitial or rewarded) of
// a placement. Added for the Vungle fullscreen adapter. Loading fails for
// a blank placement id or before the SDK is initialised and succeeds otherwise; showing a loaded ad
// reports displayed, impression, reward, then closed. Callbacks come on the main looper.
package com.vungle.warren;

import android.os.Handler;
import android.os.Looper;

public final class FullscreenAd {
    private final String placementId;
    private FullscreenAdListener listener;
    private boolean loaded;

    public FullscreenAd(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdAvailable() {
        return loaded;
    }

    public void load() {
        String error = placementId == null || placementId.trim().isEmpty() ? "blank placement id"
                : !Vungle.isInitialized() ? "Vungle SDK is not initialized" : null;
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
