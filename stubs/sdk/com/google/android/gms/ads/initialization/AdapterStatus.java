// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the state of one adapter after
// MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public final class AdapterStatus {
    public enum State {
        NOT_READY,
        READY
    }

    private final State initializationState;

    public AdapterStatus(State initializationState) {
        this.initializationState = initializationState;
    }

    public State getInitializationState() {
        return initializationState;
    }
}
