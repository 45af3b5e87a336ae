/*
 * Reports Google Mobile Ads to the mediation core as a network that can only be started. Both
 * calls delegate to SingleInit, the object that initializeCallback marks initialized once the SDK
 * completes.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * Google Mobile Ads as a partner that only starts; it creates no ads.
 */
class XMediatorGoogleAdsMediationNetwork : InitializableNetwork {

    /**
     * The params are not read; the answer comes from SingleInit alone.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = SingleInit.isInitialized()

    /**
     * Only the application context and a settings-free GoogleInitParams reach SingleInit.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> = SingleInit.initialize(applicationContext, GoogleInitParams())
}
