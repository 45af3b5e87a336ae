// Stand-in for the BidMachine SDK (io.bidmachine): a rewarded ad (see FullscreenAd).
package io.bidmachine.rewarded;

import android.content.Context;
import io.bidmachine.FullscreenAd;
import io.bidmachine.utils.BMError;

public final class RewardedAd extends FullscreenAd<RewardedRequest> {
    private RewardedListener listener;

    public RewardedAd(Context context) {}

    public void setListener(RewardedListener listener) {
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
    protected void onRewarded() {
        if (listener != null) listener.onAdRewarded(this);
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
