package com.drabenex.xmediator.mediation.google_ads

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.MobileAds

/**
 * What Google Mobile Ads is started with; the SDK takes no settings here.
 */
class GoogleInitParams

/**
 * Starts Google Mobile Ads and marks SingleInit initialized once the SDK reports completion.
 */
internal fun initializeCallback(
    initParams: GoogleInitParams,
    applicationContext: Context,
    callback: (Either<AdapterLoadError, Unit>) -> Unit
) = MobileAds.initialize(applicationContext) {
    SingleInit.initialized = true
    callback(success(Unit))
}
