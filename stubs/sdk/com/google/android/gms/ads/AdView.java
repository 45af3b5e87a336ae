// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the AdMob banner view; every size
// is filled alike.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {}

    public void loadAd(AdRequest request) {
        load();
    }
}
