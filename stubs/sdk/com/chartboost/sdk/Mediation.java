// Stand-in for the Chartboost SDK (com.chartboost.sdk): names the mediation that loads an ad, with
// its versions.
package com.chartboost.sdk;

public final class Mediation {
    private final String mediationName;
    private final String libraryVersion;
    private final String adapterVersion;

    public Mediation(String mediationName, String libraryVersion, String adapterVersion) {
        this.mediationName = mediationName;
        this.libraryVersion = libraryVersion;
        this.adapterVersion = adapterVersion;
    }
}
