// Stand-in for the Ogury SDK (com.ogury): what an interstitial and an opt-in video share. Loading
// fails before Ogury started or for a blank ad unit id and succeeds otherwise; showing a loaded ad
// reports displayed, impression, reward (opt-in video), then closed. Callbacks come on the main
// looper.
package com.ogury.ed;

import android.os.Handler;
import android.os.Looper;
import com.ogury.core.OguryError;
import com.ogury.sdk.Ogury;

public abstract class OguryFullscreenAd {
    private static final int SDK_NOT_STARTED = 1;
    private static final int BLANK_AD_UNIT_ID = 2;
    private static final int NO_AD_LOADED = 3;

    private final String adUnitId;
    OguryInterstitialAdListener listener;
    private OguryAdImpressionListener impressionListener;
    private boolean loaded;

    OguryFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdImpressionListener(OguryAdImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        int error = !Ogury.isStarted() ? SDK_NOT_STARTED
                : adUnitId == null || adUnitId.trim().isEmpty() ? BLANK_AD_UNIT_ID : 0;
        post(() -> {
            loaded = error == 0;
            if (listener == null) return;
            if (error == 0) listener.onAdLoaded(); else listener.onAdError(new OguryError(error));
        });
    }

    public void show() {
        boolean wasLoaded = loaded;
        loaded = false;
        post(() -> {
            if (!wasLoaded) {
                if (listener != null) listener.onAdError(new OguryError(NO_AD_LOADED));
                return;
            }
            if (listener != null) listener.onAdDisplayed();
            if (impressionListener != null) impressionListener.onAdImpression();
            reward();
            if (listener != null) listener.onAdClosed();
        });
    }

    void reward() {}

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
