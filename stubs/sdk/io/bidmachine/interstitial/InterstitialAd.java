// Stand-in for the BidMachine SDK (io.bidmachine): an interstitial ad (see FullscreenAd).
package io.bidmachine.interstitial;

import android.content.Context;
import io.bidmachine.FullscreenAd;
import io.bidmachine.utils.BMError;

public final class InterstitialAd extends FullscreenAd<InterstitialRequest> {
    private InterstitialListener listener;

    public InterstitialAd(Context context) {}

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        if (listener != null) listener.onAdLoaded(this);
    }

    @Override
    protected void onLoadFailed(BMError error) {
        if (listener != null) listener.onAdLoadFailed(this, error);
    }

    @Override
    protected void onImpression() {
        if (listener != null) listener.onAdImpression(this);
    }

    @Override
    protected void onClosed() {
        if (listener != null) listener.onAdClosed(this, true);
    }

    @Override
    protected void onShowFailed(BMError error) {
        if (listener != null) listener.onAdShowFailed(this, error);
    }
}
