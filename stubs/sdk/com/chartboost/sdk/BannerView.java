// Stand-in for the Chartboost SDK (com.chartboost.sdk): a banner ad view of a location, sized in
// dp, loaded for the named mediation. Added for the Chartboost banner adapter. Loading fails for a
// blank location or before the SDK has started and succeeds otherwise; a loaded banner reports one
// impression once it is attached to a window, and a click on it. Callbacks come on the main looper.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class BannerView extends FrameLayout {
    private final String location;
    private BannerListener listener;
    private boolean loaded;
    private boolean impressed;

    public BannerView(Context context, String location, int width, int height, Mediation mediation) {
        super(context);
        this.location = location;
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(width * density));
        setMinimumHeight(Math.round(height * density));
        setOnClickListener(view -> {
            if (loaded && listener != null) listener.onAdClicked();
        });
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load() {
        String error = Chartboost.loadError(location);
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = error == null;
            if (listener == null) return;
            if (error == null) listener.onAdLoaded(); else listener.onAdFailedToLoad(error);
            reportImpression();
        });
    }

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
            listener.onAdImpression();
        }
    }
}
