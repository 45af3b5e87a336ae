/*
 * A fake network for the SDK tests. The SDK builds it from its classname, so tests steer and watch
 * it only through companion state that every instance shares. Init records an event, suspends 50
 * ms and returns initResult. Its adapters are TestAdapter, which loads or fails according to its
 * params and shows synchronously. Its bidders are TestBidder, which answers with a fixed bid after
 * bidDelay. Tests call reset first because that state outlives each test.
 */
package com.drabenex.xmediator.core

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.delay

/**
 * A network for tests, created by class name like a real one. Its adapters load when the params
 * say "fill" true, fail when false and never answer without it; its bids take [bidDelay].
 */
class TestNetwork : MediationNetwork, ClientBidderNetwork {
    /**
     * Reports the shared flag, which only a successful initialize sets, so right after reset the
     * network counts as not started.
     */
    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context) = success<AdapterLoadError, Boolean>(initialized)

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        events += "network init"
        // The pause keeps init pending long enough for concurrent callers to overlap with it.
        delay(50)
        // initialized becomes true only on success; a failing initResult leaves it false.
        return initResult.onSuccess { initialized = true }
    }

    /**
     * Interstitial and rewarded requests both yield a TestAdapter, which extends RewardedAdapter.
     */
    override suspend fun createInterstitialAdapter(params: Map<String, Any>, application: Application, activityWeakReference: WeakReference<Activity>) =
        success<AdapterLoadError, TestAdapter>(TestAdapter(params))

    override suspend fun createRewardedAdapter(params: Map<String, Any>, application: Application, activityWeakReference: WeakReference<Activity>) =
        success<AdapterLoadError, TestAdapter>(TestAdapter(params))

    /**
     * Both bidder kinds return the same TestBidder whatever the config.
     */
    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration) = success<AdapterLoadError, BidderAdapter>(TestBidder())

    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration) = success<AdapterLoadError, BidderAdapter>(TestBidder())

    companion object {
        // Ordered log of network starts, loads and destroys; it is copy-on-write so tests can read
        // it while SDK threads append to it.
        val events = CopyOnWriteArrayList<String>()
        @Volatile var initialized = false
        @Volatile var initResult: Either<AdapterLoadError, Unit> = success(Unit)
        @Volatile var bidDelay = 0L

        fun reset() {
            events.clear()
            initialized = false
            initResult = success(Unit)
            bidDelay = 0L
        }
    }
}

class TestAdapter(private val params: Map<String, Any>) : RewardedAdapter() {
    /**
     * Reports ready in every state, even before a load.
     */
    override fun isReady() = true

    override fun onLoad() {
        TestNetwork.events += "load ${params["name"]}"
        // Only the Boolean values match; a missing or non-Boolean fill calls no listener, so the
        // load stays unanswered.
        when (params["fill"]) {
            true -> loadListener?.onLoaded("creative")
            false -> loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(description = "NO_FILL"))
        }
    }

    override fun onShow(activity: Activity) {
        // Show, reward and dismiss are all reported inside this call, in this order.
        showListener?.onShowed()
        rewardListener?.onEarnReward()
        showListener?.onDismissed()
    }

    override fun onDestroy() {
        // Logged so tests can check which adapters the SDK released.
        TestNetwork.events += "destroy ${params["name"]}"
    }
}

class TestBidder : BidderAdapter {
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        delay(TestNetwork.bidDelay)
        // A bid of 3 whose params make the resulting TestAdapter fill and log its loads as "bid".
        return success(BidderAdapterResponse(3f, mapOf("fill" to true, "name" to "bid")))
    }
}
