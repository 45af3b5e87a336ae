// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a banner view. A load fails with an
// invalid request when the ad unit id is blank; otherwise Google's own network fills it at once, a
// plain grey banner, and it reports loaded, then its impression. Callbacks come on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import androidx.annotation.Nullable;
import java.util.Collections;

public abstract class BaseAdView extends FrameLayout {
    private static final String GOOGLE_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId = "";
    private AdListener adListener = new AdListener() {};
    private ResponseInfo responseInfo;

    protected BaseAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Nullable
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    protected void load() {
        long start = SystemClock.elapsedRealtime();
        handler.post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST,
                        "Invalid ad unit id", new ResponseInfo(Collections.emptyList(), null)));
                return;
            }
            AdapterResponseInfo filled = new AdapterResponseInfo(GOOGLE_ADAPTER, SystemClock.elapsedRealtime() - start, null);
            responseInfo = new ResponseInfo(Collections.singletonList(filled), filled);
            setBackgroundColor(Color.LTGRAY);
            adListener.onAdLoaded();
            adListener.onAdImpression();
        });
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
