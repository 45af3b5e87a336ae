// Stand-in for Google Mobile Ads (com.google.android.gms.ads): told on the main looper when
// MobileAds.initialize has finished.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
