// Stand-in for the Vungle SDK (com.vungle.warren): settings given to Vungle.init. Banners of this
// stand-in never refresh, so disabling their refresh changes nothing.
package com.vungle.warren;

public final class VungleSettings {
    private VungleSettings() {}

    public static final class Builder {
        public Builder disableBannerRefresh() {
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings();
        }
    }
}
