// Stand-in for the Ogury SDK (com.ogury): told on the main looper what happens to an opt-in
// (rewarded) video. Java, so that Kotlin overrides may take their arguments as nullable or not.
package com.ogury.ed;

public interface OguryOptinVideoAdListener extends OguryInterstitialAdListener {
    void onAdRewarded(OguryReward reward);
}
