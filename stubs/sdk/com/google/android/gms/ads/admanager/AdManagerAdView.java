// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the Ad Manager banner view; every
// size it is given is filled alike.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {}

    public void loadAd(AdManagerAdRequest request) {
        load();
    }
}
