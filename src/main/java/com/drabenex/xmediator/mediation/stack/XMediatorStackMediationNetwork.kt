/*
 * Plugs BidMachine into the mediation core as a full network. initialize reads StackInitParams
 * from the raw params, applies consent through Stack, then starts BidMachine and suspends until
 * its callback answers. A params error returns before consent or BidMachine is touched. Each
 * create method wraps a BidMachine request for the configured placement in the matching Stack
 * adapter. isInitialized asks BidMachine directly, so it reflects the SDK's own state rather than
 * anything this class records.
 */
package com.drabenex.xmediator.mediation.stack

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackBannerAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackInterstitialAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackRewardedAdapter
import com.drabenex.xmediator.mediation.stack.entities.StackInitParams
import com.drabenex.xmediator.mediation.stack.utils.Stack
import io.bidmachine.BidMachine
import io.bidmachine.InitializationCallback
import io.bidmachine.banner.BannerRequest
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

/**
 * The instance param that names the BidMachine placement of each request; a missing or blank one
 * makes the load fail.
 */
private const val placementIdKey = "placement_id"

class XMediatorStackMediationNetwork : MediationNetwork {

    /**
     * This never returns an error; params and context are not read.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ) = BidMachine.isInitialized().success()

    /**
     * Consent is applied before BidMachine starts; a failed start gives Initialization.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> =
        StackInitParams.create(params).flatMap { initParams ->
            Stack.updateConsent(initParams.hasUserConsent, initParams.doNotSell, initParams.economicArea)
            // wrapCallback turns the callback API into a suspension in the caller's coroutine
            // context. The continuation is resumed from whichever of the two callbacks BidMachine
            // calls.
            wrapCallback(coroutineContext) { continuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
                BidMachine.initialize(applicationContext, initParams.sellerId, object : InitializationCallback {
                    // Resumes with success, which flatMap then returns as the result of
                    // initialize.
                    override fun onInitialized() = continuation.resume(success(Unit))

                    // The BMError detail is dropped; every failure maps to the same Initialization
                    // error.
                    override fun onInitializationFailed(bmError: BMError) = continuation.resume(error(AdapterLoadError.Initialization))
                })
            }
        }

    /**
     * The safe cast turns a missing or non-String value into null, which InterstitialRequest
     * receives as is. The result is always success, and the activity reference is not used.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        success(StackInterstitialAdapter(InterstitialRequest(params[placementIdKey] as? String), application))

    /**
     * Same as the interstitial path, with a RewardedRequest wrapped in StackRewardedAdapter.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        success(StackRewardedAdapter(RewardedRequest(params[placementIdKey] as? String), application))

    /**
     * The banner request carries only the placement id; bannerSize and the activity reference are
     * not read here.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        success(StackBannerAdapter(BannerRequest(params[placementIdKey] as? String), application))
}
