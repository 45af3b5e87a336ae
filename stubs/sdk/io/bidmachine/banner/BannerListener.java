// Stand-in for the BidMachine SDK (io.bidmachine): told on the main looper what happens to a
// banner.
package io.bidmachine.banner;

import io.bidmachine.utils.BMError;

public interface BannerListener {
    void onAdLoaded(BannerView bannerView);

    void onAdLoadFailed(BannerView bannerView, BMError error);

    void onAdImpression(BannerView bannerView);

    void onAdClicked(BannerView bannerView);

    /** Never called by this stand-in, whose loaded banners do not expire. */
    void onAdExpired(BannerView bannerView);
}
