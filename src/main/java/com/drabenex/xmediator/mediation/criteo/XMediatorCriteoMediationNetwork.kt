/*
 * Offers Criteo as a client-side bidder by building bidder adapters for banner and interstitial
 * slots and initializing the Criteo SDK from a parameter map. initialize parses the map into
 * CriteoInitParams and stores them. It then optionally resets consent, builds the SDK with ad
 * units, debug logging and a privacy opt-out, and waits a fixed delay. isInitialized only checks
 * whether params have been stored.
 */
package com.drabenex.xmediator.mediation.criteo

import android.app.Activity
import android.app.Application
import android.content.Context
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoInitException
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.BannerAdUnit
import com.criteo.publisher.model.InterstitialAdUnit
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.criteo.adapter.CriteoBidderAdapter
import com.drabenex.xmediator.mediation.criteo.entities.CriteoInitParams
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Milliseconds to wait after SDK init when the params give no initDelay.
 */
private const val DEFAULT_INIT_TIME = 250L

class XMediatorCriteoMediationNetwork: ClientBidderNetwork, MediationNetwork {

    /**
     * Set by initialize once the params parse, and isInitialized reads only whether it is
     * non-null.
     */
    private var criteoInitParams: CriteoInitParams? = null

    /**
     * Every banner adapter uses a fixed 320x50 size, and the config supplies only the bid ID and
     * consent.
     */
    override suspend fun createBannerBidderAdapter(
        config: BannerBidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        CriteoBidderAdapter(
            BannerAdUnit(
                config.bidSlot.bidID,
                AdSize(320, 50)
            ),
            config.consent
        ).success()

    override suspend fun createInterstitialBidderAdapter(
        config: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> =
        CriteoBidderAdapter(
            InterstitialAdUnit(
                config.bidSlot.bidID
            ),
            config.consent
        ).success()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        (criteoInitParams != null).success()

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // The Criteo builder takes an Application, so any other Context type ends with an
        // Initialization error before the params are parsed.
        val application = applicationContext as? Application
            ?: return AdapterLoadError.Initialization.error()

        // A parse error from CriteoInitParams is passed through as is, leaving criteoInitParams
        // unchanged.
        return when (val result = CriteoInitParams.create(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                criteoInitParams = result.value
                initializeCriteo(application, result.value)
            }
        }
    }

    private suspend fun initializeCriteo(
        applicationContext: Application,
        initParams: CriteoInitParams
    ): Either<AdapterLoadError.Initialization, Unit> =
        try {
            // The consent reset runs first and is awaited, so it finishes before the SDK is built.
            resetConsent(applicationContext, initParams)

            Criteo.Builder(applicationContext, initParams.appId)
                .adUnits(initParams.bidSlots.toAdUnits())
                .debugLogsEnabled(initParams.verbose)
                .also { setDoNotSell(it, initParams) }
                .init()

            // Gives the SDK time to finish its initialization
            waitTimeForInit(initParams.initDelay ?: DEFAULT_INIT_TIME)

            Unit.success()
        } catch (e: CriteoInitException) {
            // Only CriteoInitException is mapped to an Initialization error, and any other
            // exception propagates to the caller.
            AdapterLoadError.Initialization.error()
        }

    private suspend fun resetConsent(
        applicationContext: Application, initParams: CriteoInitParams
    ) {
        if (initParams.resetConsent) {
            // Moves the reset onto the IO dispatcher and suspends until it finishes.
            withContext(Dispatchers.IO) {
                applicationContext.resetConsentBlock()
            }
        }
    }

    private fun setDoNotSell(builder: Criteo.Builder, params: CriteoInitParams) {
        // The opt-out is set only when doNotSell is non-null, and null leaves the builder
        // untouched.
        params.doNotSell?.let { builder.usPrivacyOptOut(it) }
    }

    private suspend fun waitTimeForInit(time: Long) {
        // Suspends rather than blocks the thread, so with initDelay null the call waits 250 ms.
        delay(time)
    }
}
