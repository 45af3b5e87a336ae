// Stand-in for the Criteo Publisher SDK (com.criteo.publisher): an interstitial ad unit.
package com.criteo.publisher.model;

public final class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String adUnitId) {
        super(adUnitId);
    }
}
