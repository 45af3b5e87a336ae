// Stand-in for the Ogury SDK (com.ogury): told on the main looper what happens to an interstitial.
// Java, so that Kotlin overrides may take the error as nullable or not.
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryInterstitialAdListener {
    void onAdLoaded();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();

    void onAdError(OguryError error);
}
