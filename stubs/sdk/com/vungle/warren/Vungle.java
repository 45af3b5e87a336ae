// Stand-in for the Vungle SDK (com.vungle.warren): the SDK entry point. Initialisation fails for a
// blank app id and succeeds otherwise, on the main looper; consent is kept as given. The bid token
// is added for the Vungle bidder token cache.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import com.vungle.warren.error.VungleException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static volatile String appId;
    private static volatile Context context;
    private static volatile Consent consentStatus;
    private static volatile Consent ccpaStatus;

    private Vungle() {}

    public static boolean isInitialized() {
        return appId != null;
    }

    public static void init(String appId, Context context, InitCallback callback,
            VungleSettings settings) {
        boolean ok = appId != null && !appId.trim().isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ok) {
                callback.onError(new VungleException("blank app id"));
                return;
            }
            Vungle.context = context.getApplicationContext();
            Vungle.appId = appId;
            callback.onSuccess();
        });
    }

    public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
        consentStatus = consent;
    }

    public static void updateCCPAStatus(Consent consent) {
        ccpaStatus = consent;
    }

    /** A token for server bidding, made from the app id and the app's package; null before init. */
    @Nullable
    public static String getBidToken(Context context) {
        String id = appId;
        return id == null ? null : UUID.nameUUIDFromBytes(
                (id + "/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString();
    }

    static Context getContext() {
        return context;
    }
}
