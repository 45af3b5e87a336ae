// Stand-in for the BidMachine SDK (io.bidmachine): what an interstitial and a rewarded ad share.
// Loading runs the request's auction; showing a loaded ad reports impression, reward (rewarded),
// then closed. Callbacks come on the main looper.
package io.bidmachine;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import io.bidmachine.utils.BMError;

public abstract class FullscreenAd<R extends AdRequest> {
    private R request;
    private boolean loaded;
    private boolean destroyed;

    public void load(R request) {
        BMError error = request.runAuction();
        post(() -> {
            this.request = request;
            loaded = error == null;
            if (error == null) onLoaded(); else onLoadFailed(error);
        });
    }

    public boolean canShow() {
        return loaded;
    }

    public void show() {
        boolean wasLoaded = loaded;
        loaded = false;
        post(() -> {
            if (!wasLoaded) {
                onShowFailed(new BMError(3, "no ad loaded"));
                return;
            }
            onImpression();
            onRewarded();
            onClosed();
        });
    }

    /** Ends the ad: no callback comes after it. */
    public void destroy() {
        loaded = false;
        destroyed = true;
    }

    @Nullable
    public AuctionResult getAuctionResult() {
        return request == null ? null : request.getAuctionResult();
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(BMError error);

    protected abstract void onImpression();

    protected void onRewarded() {}

    protected abstract void onClosed();

    protected abstract void onShowFailed(BMError error);

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) runnable.run();
        });
    }
}
