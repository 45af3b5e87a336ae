// Stand-in for the Ogury SDK (com.ogury): told on the main looper when a shown ad makes an
// impression.
package com.ogury.ed;

public interface OguryAdImpressionListener {
    void onAdImpression();
}
