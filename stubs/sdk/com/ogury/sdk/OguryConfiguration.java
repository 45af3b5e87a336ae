// Stand-in for the Ogury SDK (com.ogury): what Ogury.start needs.
package com.ogury.sdk;

import android.content.Context;

public final class OguryConfiguration {
    final String assetKey;

    private OguryConfiguration(String assetKey) {
        this.assetKey = assetKey;
    }

    public static final class Builder {
        private final String assetKey;

        /**
         * The context is ignored in this stub, while Ogury's own builder keeps it for starting the
         * SDK.
         */
        public Builder(Context context, String assetKey) {
            this.assetKey = assetKey;
        }

        public OguryConfiguration build() {
            return new OguryConfiguration(assetKey);
        }
    }
}
