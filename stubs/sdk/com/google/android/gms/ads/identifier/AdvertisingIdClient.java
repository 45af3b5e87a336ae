// Stand-in for Google Play services' advertising-id client (play-services-ads-identifier): the
// members this SDK calls. There is no Play services here, so each app gets one id made from its
// package name, with ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        String packageName = context.getPackageName();
        return new Info(UUID.nameUUIDFromBytes(packageName.getBytes(StandardCharsets.UTF_8)).toString(), false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
