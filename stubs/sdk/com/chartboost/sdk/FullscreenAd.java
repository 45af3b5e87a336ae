// Stand-in for the Chartboost SDK (com.chartboost.sdk): one fullscreen ad (interstitial or
// rewarded) of a location, loaded for the named mediation. Added for the Chartboost fullscreen
// adapter. Loading fails for a blank location or before the SDK has started and succeeds otherwise;
// showing a loaded ad reports displayed, impression, reward, then closed. Callbacks come on the main
// looper.
package com.chartboost.sdk;

import android.os.Handler;
import android.os.Looper;

public final class FullscreenAd {
    private final String location;
    private FullscreenAdListener listener;
    private boolean loaded;

    public FullscreenAd(String location, Mediation mediation) {
        this.location = location;
    }

    public void setListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdAvailable() {
        return loaded;
    }

    public void load() {
        String error = Chartboost.loadError(location);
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
