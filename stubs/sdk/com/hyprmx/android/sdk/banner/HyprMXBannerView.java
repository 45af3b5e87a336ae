// Stand-in for the HyprMX SDK (com.hyprmx.android.sdk): a banner ad view of a placement, sized in
// dp. Added for the HyprMX banner adapter. Loading fails for a blank
// placement id or before the SDK is initialised and succeeds otherwise; a loaded banner reports one
// impression once it is attached to a window, and a click on it. Callbacks come on the main looper.
package com.hyprmx.android.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXState;

public final class HyprMXBannerView extends FrameLayout {
    private final String placementId;
    private HyprMXBannerListener listener;
    private boolean loaded;
    private boolean impressed;

    public HyprMXBannerView(Context context, String placementId, int width, int height) {
        super(context);
        this.placementId = placementId;
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(width * density));
        setMinimumHeight(Math.round(height * density));
        setOnClickListener(view -> {
            if (loaded && listener != null) listener.onAdClicked();
        });
    }

    public void setListener(HyprMXBannerListener listener) {
        this.listener = listener;
    }

    public void load() {
        String error = placementId == null || placementId.trim().isEmpty() ? "blank placement id"
                : HyprMX.getInitializationState() != HyprMXState.INITIALIZATION_COMPLETE
                ? "HyprMX SDK is not initialized" : null;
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
