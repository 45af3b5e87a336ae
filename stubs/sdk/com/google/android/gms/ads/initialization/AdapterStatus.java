// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the state of one adapter after
// MobileAds.initialize, how long it took in milliseconds and what it said.
package com.google.android.gms.ads.initialization;

public final class AdapterStatus {
    public enum State {
        NOT_READY,
        READY
    }

    private final State initializationState;
    private final int latency;
    private final String description;

    public AdapterStatus(State initializationState, int latency, String description) {
        this.initializationState = initializationState;
        this.latency = latency;
        this.description = description;
    }

    public State getInitializationState() {
        return initializationState;
    }

    public int getLatency() {
        return latency;
    }

    public String getDescription() {
        return description;
    }
}
