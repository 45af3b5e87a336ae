// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an interstitial. A load fails with
// an invalid request when the ad unit id is blank; otherwise Google's own network fills it. Shown
// once, it reports shown, impression, then dismissed; a second show fails. Callbacks come on the
// main looper.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import java.util.Collections;

public class InterstitialAd {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected InterstitialAd() {}

    /**
     * The context and request go unused, so targeting changes nothing; the real SDK sends the
     * request to Google's ad server.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load(adUnitId, new InterstitialAd(), callback);
    }

    protected static <T extends InterstitialAd> void load(String adUnitId, T ad, AdLoadCallback<T> callback) {
        long start = SystemClock.elapsedRealtime();
        HANDLER.post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST,
                        "Invalid ad unit id", new ResponseInfo(Collections.emptyList(), null)));
                return;
            }
            AdapterResponseInfo filled = new AdapterResponseInfo(
                    "com.google.ads.mediation.admob.AdMobAdapter", SystemClock.elapsedRealtime() - start, null);
            ((InterstitialAd) ad).responseInfo = new ResponseInfo(Collections.singletonList(filled), filled);
            callback.onAdLoaded(ad);
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    @Nullable
    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(@Nullable FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        boolean again = shown;
        shown = true;
        HANDLER.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback == null) {
                return;
            }
            if (again) {
                callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown"));
                return;
            }
            // Nothing is drawn and dismissal follows at once, while the real SDK opens a
            // fullscreen activity and reports dismissal only when the user closes it.
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
