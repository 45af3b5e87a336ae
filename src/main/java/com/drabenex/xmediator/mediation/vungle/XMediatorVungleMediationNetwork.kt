/*
 * Connects the Vungle SDK to the mediation framework. It starts the SDK, passes consent flags to
 * it, builds fullscreen and banner adapters from raw parameter maps, and supplies a bidder token
 * for server-side bidding. In initialize, the params are validated first, then a token prefetch is
 * launched in the background, consent is applied, and the call suspends until Vungle's init
 * callback resumes it. The token cache is shared by that prefetch and by every server bidder
 * adapter this class creates.
 */
package com.drabenex.xmediator.mediation.vungle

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
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.vungle.utils.BidderTokenProviderCache
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleSettings
import com.vungle.warren.error.VungleException
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class XMediatorVungleMediationNetwork :
  MediationNetwork, ServerBidderNetwork {

  /**
   * SupervisorJob keeps a failed background launch from cancelling the scope for later launches.
   */
  private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
  private val bidderTokenProviderCache = BidderTokenProviderCache()

  override suspend fun isInitialized(
    params: Map<String, Any>,
    applicationContext: Context
  ) =
    Vungle.isInitialized().success()

  override suspend fun initialize(
    params: Map<String, Any>,
    applicationContext: Context,
    activity: WeakReference<Activity>
  ): Either<AdapterLoadError, Unit> {
    // Unparseable params fail with an Initialization error before any prefetch, consent update or
    // SDK call.
    val initParams = VungleInitParams.createFrom(params)
      ?: return AdapterLoadError.Initialization.error()

    // Prefetch the bidder token in the background
    coroutineScope.launch {
      // The cache is initialized before the fetch. initialize never waits for this block, so its
      // outcome does not change the returned result.
      bidderTokenProviderCache.initialize(applicationContext)
      bidderTokenProviderCache.fetchBidderToken()
    }

    // Consent is pushed before Vungle.init, so the SDK starts with the current flags.
    updateConsentInformation(initParams)

    // Suspends until the init callback resumes the continuation with success or an Initialization
    // error.
    return wrapCallback(coroutineContext) { continuation ->
      initVungle(initParams, applicationContext, continuation)
    }
  }

  /**
   * Interstitials reuse the rewarded path, so both formats get a VungleFullscreenAdapter.
   */
  override suspend fun createInterstitialAdapter(
    params: Map<String, Any>,
    application: Application,
    activityWeakReference: WeakReference<Activity>
  ) = createRewardedAdapter(params, application, activityWeakReference)

  override suspend fun createRewardedAdapter(
    params: Map<String, Any>,
    application: Application,
    activityWeakReference: WeakReference<Activity>
  ): Either<AdapterLoadError, RewardedAdapter> {
    // Missing or invalid load params give InvalidConfiguration. Valid ones reapply consent before
    // the adapter is built.
    return VungleLoadParams.createFrom(params)?.let { loadParams ->
      updateConsentInformation(loadParams)
      VungleFullscreenAdapter(loadParams).success()
    } ?: AdapterLoadError.InvalidConfiguration.error()
  }

  override suspend fun createBannerAdapter(
    bannerSize: BannerSize,
    params: Map<String, Any>,
    application: Application,
    activityWeakReference: WeakReference<Activity>
  ): Either<AdapterLoadError, BannerAdapter> {
    // Same flow as the rewarded path, but the requested banner size is passed to the banner
    // adapter.
    return VungleLoadParams.createFrom(params)?.let { loadParams ->
      updateConsentInformation(loadParams)
      VungleBannerAdapter(loadParams, bannerSize).success()
    } ?: AdapterLoadError.InvalidConfiguration.error()
  }

  override fun createVideoServerBidderAdapter() = createServerBidderAdapter()

  override fun createInterstitialServerBidderAdapter() = createServerBidderAdapter()

  override fun createBannerServerBidderAdapter() = createServerBidderAdapter()

  /**
   * Creation is always wrapped in success. A missing token only shows up later, in
   * getServerParams. Every adapter made here reads the same shared cache.
   */
  private fun createServerBidderAdapter() = object : ServerBidderAdapter {

    override suspend fun getServerParams(): Either<AdapterLoadError.Initialization, ServerBidderAdapterResponse> {
      // A null token gives an Initialization error. Otherwise the token is sent under the
      // "buyer_uid" key.
      return bidderTokenProviderCache.fetchBidderToken()?.let {
        ServerBidderAdapterResponse(mapOf("buyer_uid" to it)).success()
      } ?: AdapterLoadError.Initialization.error()
    }

  }.success()

  private fun initVungle(
    params: VungleInitParams,
    context: Context,
    safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>
  ) {
    // Both outcomes resume the same continuation. onError drops the exception details, and cache
    // notifications are ignored.
    val callback = object : InitCallback {
      override fun onSuccess() {
        safeContinuation.resume(Unit.success())
      }

      override fun onError(exception: VungleException?) {
        safeContinuation.resume(AdapterLoadError.Initialization.error())
      }

      override fun onAutoCacheAdAvailable(placementId: String?) = Unit
    }
    // Banner auto-refresh is turned off in the SDK settings passed to init.
    val vungleSettings = VungleSettings.Builder()
      .disableBannerRefresh()
      .build()
    Vungle.init(params.appId, context, callback, vungleSettings)
  }

  private fun updateConsentInformation(initParams: VungleInitParams) {
    updateConsentStatus(initParams.hasUserConsent)
    updateCCPAStatus(initParams.doNotSell)
  }

  /**
   * Mirrors the init-params overload, so consent is refreshed each time an adapter is created.
   */
  private fun updateConsentInformation(loadParams: VungleLoadParams) {
    updateConsentStatus(loadParams.hasUserConsent)
    updateCCPAStatus(loadParams.doNotSell)
  }

  private fun updateConsentStatus(hasUserConsent: Boolean?) {
    // A null value means no signal, so the SDK's existing consent is left unchanged.
    hasUserConsent ?: return

    // For example, true maps to OPTED_IN and false maps to OPTED_OUT. The fixed "1.0.0" is passed
    // as the consent message version.
    val consentStatus = if (hasUserConsent) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT

    Vungle.updateConsentStatus(consentStatus, "1.0.0")
  }

  private fun updateCCPAStatus(doNotSell: Boolean?) {
    doNotSell ?: return

    // The mapping is inverted here: doNotSell true means OPTED_OUT, and false means OPTED_IN.
    val consentStatus = if (doNotSell) Vungle.Consent.OPTED_OUT else Vungle.Consent.OPTED_IN

    Vungle.updateCCPAStatus(consentStatus)
  }

}
