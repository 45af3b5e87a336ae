// Stand-in for the Criteo Publisher SDK (com.criteo.publisher): a bid won for an ad unit.
package com.criteo.publisher;

import com.criteo.publisher.model.AdUnit;

public final class Bid {
    private final double price;
    private final AdUnit adUnit;

    public Bid(double price, AdUnit adUnit) {
        this.price = price;
        this.adUnit = adUnit;
    }

    /** CPM of the bid. */
    public double getPrice() {
        return price;
    }

    AdUnit getAdUnit() {
        return adUnit;
    }
}
