// Stand-in for the BidMachine SDK (io.bidmachine): a banner view. Loading runs the request's
// auction; a loaded banner reports one impression once it is attached to a window, and a click on
// it. Callbacks come on the main looper.
package io.bidmachine.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import io.bidmachine.utils.BMError;

public class BannerView extends FrameLayout {
    private BannerListener listener;
    private boolean loaded;
    private boolean impressed;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(view -> {
            if (loaded && listener != null) listener.onAdClicked(this);
        });
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load(BannerRequest request) {
        BMError error = request.runAuction();
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = error == null;
            if (listener == null) return;
            if (error == null) listener.onAdLoaded(this); else listener.onAdLoadFailed(this, error);
            reportImpression();
        });
    }

    /** Ends the banner: no callback comes after it. */
    public void destroy() {
        loaded = false;
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (loaded && !impressed && listener != null && isAttachedToWindow()) {
            impressed = true;
            listener.onAdImpression(this);
        }
    }
}
