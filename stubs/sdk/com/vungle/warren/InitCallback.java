// Stand-in for the Vungle SDK (com.vungle.warren): told on the main looper how Vungle.init ended.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    /** Never called by this stand-in, which caches no ads ahead. */
    void onAutoCacheAdAvailable(String placementId);
}
