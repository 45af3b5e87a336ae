// Stand-in for the Ogury SDK (com.ogury): an interstitial ad of an ad unit (see OguryFullscreenAd).
package com.ogury.ed;

import android.content.Context;

public final class OguryInterstitialAd extends OguryFullscreenAd {
    public OguryInterstitialAd(Context context, String adUnitId) {
        super(adUnitId);
    }

    public void setListener(OguryInterstitialAdListener listener) {
        this.listener = listener;
    }
}
