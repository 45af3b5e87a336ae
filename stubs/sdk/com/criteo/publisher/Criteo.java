// Stand-in for the Criteo Publisher SDK (com.criteo.publisher): the SDK entry point. It starts from
// a Builder, bids on any ad unit with an id, and writes the bid's targeting into an ad object.
package com.criteo.publisher;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import androidx.annotation.Nullable;
import com.criteo.publisher.model.AdSize;
import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.BannerAdUnit;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Criteo {
    private static volatile Criteo instance;

    private final boolean debugLogsEnabled;
    private volatile boolean usPrivacyOptOut;

    private Criteo(Builder builder) {
        debugLogsEnabled = builder.debugLogsEnabled;
        usPrivacyOptOut = builder.usPrivacyOptOut;
    }

    /** The instance that Builder.init made; throws while there is none. */
    public static Criteo getInstance() {
        Criteo criteo = instance;
        if (criteo == null) {
            throw new IllegalStateException("Criteo is not initialized");
        }
        return criteo;
    }

    public void setUsPrivacyOptOut(boolean usPrivacyOptOut) {
        this.usPrivacyOptOut = usPrivacyOptOut;
    }

    /**
     * Answers on the main looper: no bid for an ad unit with a blank id, otherwise a bid whose CPM
     * follows the ad's area (1.0 for 320x50; an interstitial counts as 320x480).
     */
    public void loadBid(AdUnit adUnit, BidResponseListener listener) {
        String id = adUnit.getAdUnitId();
        AdSize size = sizeOf(adUnit);
        Bid bid = id == null || id.trim().isEmpty()
                ? null : new Bid(size.getWidth() * size.getHeight() / 16000.0, adUnit);
        if (debugLogsEnabled) {
            Log.d("Criteo", "bid for " + id + ": " + (bid == null ? "none" : bid.getPrice())
                    + (usPrivacyOptOut ? " (US privacy opt-out)" : ""));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(bid));
    }

    /** Puts the bid's CPM, size and display URL into a Map<String, String> ad object. */
    @SuppressWarnings("unchecked")
    public void enrichAdObjectWithBid(Object object, @Nullable Bid bid) {
        if (!(object instanceof Map) || bid == null) {
            return;
        }
        Map<String, String> targeting = (Map<String, String>) object;
        AdSize size = sizeOf(bid.getAdUnit());
        targeting.put("crt_cpm", String.format(Locale.US, "%.2f", bid.getPrice()));
        targeting.put("crt_size", size.getWidth() + "x" + size.getHeight());
        targeting.put("crt_displayurl",
                "criteo-stand-in://display/" + bid.getAdUnit().getAdUnitId());
    }

    private static AdSize sizeOf(AdUnit adUnit) {
        return adUnit instanceof BannerAdUnit
                ? ((BannerAdUnit) adUnit).getSize() : new AdSize(320, 480);
    }

    public static final class Builder {
        private final String publisherId;
        private boolean debugLogsEnabled;
        private boolean usPrivacyOptOut;

        public Builder(Application application, String criteoPublisherId) {
            publisherId = criteoPublisherId;
        }

        /** Bids do not depend on the ad units given here. */
        public Builder adUnits(List<? extends AdUnit> adUnits) {
            return this;
        }

        public Builder debugLogsEnabled(boolean enabled) {
            debugLogsEnabled = enabled;
            return this;
        }

        public Builder usPrivacyOptOut(boolean optOut) {
            usPrivacyOptOut = optOut;
            return this;
        }

        /** Starts the SDK; a blank publisher id fails. */
        public Criteo init() throws CriteoInitException {
            if (publisherId == null || publisherId.trim().isEmpty()) {
                throw new CriteoInitException("Criteo publisher id is blank");
            }
            instance = new Criteo(this);
            return instance;
        }
    }
}
