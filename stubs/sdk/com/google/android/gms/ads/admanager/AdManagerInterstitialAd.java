// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the Ad Manager interstitial, loaded
// and shown as InterstitialAd is; there is no ad server here to read the request's targeting.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class AdManagerInterstitialAd extends InterstitialAd {
    private AdManagerInterstitialAd() {}

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            AdManagerInterstitialAdLoadCallback callback) {
        load(adUnitId, new AdManagerInterstitialAd(), callback);
    }
}
