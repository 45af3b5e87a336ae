// Stand-in for the Ogury SDK (com.ogury): an opt-in (rewarded) video ad of an ad unit (see
// OguryFullscreenAd); it rewards when shown.
package com.ogury.ed;

import android.content.Context;

public final class OguryOptinVideoAd extends OguryFullscreenAd {
    public OguryOptinVideoAd(Context context, String adUnitId) {
        super(adUnitId);
    }

    public void setListener(OguryOptinVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    void reward() {
        if (listener != null) {
            ((OguryOptinVideoAdListener) listener).onAdRewarded(new OguryReward());
        }
    }
}
