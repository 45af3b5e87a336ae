// Stand-in for the Criteo Publisher SDK (com.criteo.publisher): an ad unit to bid on.
package com.criteo.publisher.model;

public abstract class AdUnit {
    private final String adUnitId;

    AdUnit(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
