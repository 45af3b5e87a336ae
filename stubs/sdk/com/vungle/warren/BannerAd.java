// Stand-in for the Vungle SDK (com.vungle.warren): a banner ad of a placement, sized in dp, whose
// view the SDK makes. Added for the Vungle banner adapter. Loading fails
// for a blank placement id or before Vungle.init succeeded and makes the view otherwise; the view
// reports one impression once it is attached to a window, and a click on it. Callbacks come on the
// main looper.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.Nullable;

public final class BannerAd {
    private final String placementId;
    private final int width;
    private final int height;
    private BannerAdListener listener;
    private View view;
    private boolean impressed;

    public BannerAd(String placementId, int width, int height) {
        this.placementId = placementId;
        this.width = width;
        this.height = height;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** The banner to attach, once loaded. */
    @Nullable
    public View getView() {
        return view;
    }

    public void load() {
        String error = placementId == null || placementId.trim().isEmpty() ? "blank placement id"
                : !Vungle.isInitialized() ? "Vungle SDK is not initialized" : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null && view == null) {
                view = makeView(Vungle.getContext());
            }
            if (listener == null) return;
            if (error == null) listener.onAdLoaded(); else listener.onAdFailedToLoad(error);
        });
    }

    public void destroy() {
        listener = null;
        view = null;
    }

    private View makeView(Context context) {
        FrameLayout banner = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (listener != null && !impressed) {
                    impressed = true;
                    listener.onAdImpression();
                }
            }
        };
        float density = context.getResources().getDisplayMetrics().density;
        banner.setMinimumWidth(Math.round(width * density));
        banner.setMinimumHeight(Math.round(height * density));
        banner.setOnClickListener(clicked -> {
            if (listener != null) listener.onAdClicked();
        });
        return banner;
    }
}
