/*
 * Adds three ad-type factories to initialization, each suspending so a network may await its own
 * SDK before answering.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

/**
 * A network that creates ads. An ad type it does not override gives UnsupportedType.
 */
interface MediationNetwork : InitializableNetwork {
    /**
     * The imported error() builds an Either.Error. Without that import, Kotlin's own error() would
     * still compile here and would throw instead.
     */
    suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> = error(AdapterLoadError.UnsupportedType)

    /**
     * Kept separate from the interstitial factory, so a network may serve one fullscreen type and
     * not the other.
     */
    suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> = error(AdapterLoadError.UnsupportedType)

    /**
     * bannerSize is in dp, for example BannerSize(320, 50) for Banner.Size.BANNER.
     */
    suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> = error(AdapterLoadError.UnsupportedType)
}
