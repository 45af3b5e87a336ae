// Stand-in for Google Mobile Ads (com.google.android.gms.ads): told whether an interstitial loaded.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {}
