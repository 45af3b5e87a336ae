// Stand-in for the Unity Ads SDK (com.unity3d.ads): a banner ad view of a placement, sized in dp.
// Added for the Unity banner adapter. Loading fails for a blank placement
// id or before the SDK is initialised and succeeds otherwise; a loaded banner reports one
// impression once it is attached to a window, and a click on it. Callbacks come on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class BannerView extends FrameLayout {
    private final String placementId;
    private BannerListener listener;
    private boolean loaded;
    private boolean impressed;

    public BannerView(Activity context, String placementId, int width, int height) {
        super(context);
        this.placementId = placementId;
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
        String error = placementId == null || placementId.trim().isEmpty() ? "blank placement id"
                : !UnityAds.isInitialized() ? "Unity Ads SDK is not initialized" : null;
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
