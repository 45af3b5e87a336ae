/*
 * Initialization runs on a process-wide main-thread scope. It fetches the session configuration
 * from the backend, builds the consent, network wrapper and waterfall objects, publishes the
 * waterfall loader, and only then starts every partner network in parallel. Banner and
 * FullscreenAd reach the waterfall through loadAd, which needs the loader set by a successful
 * initialize. Before that, loadAd throws, and those callers turn the exception into a load
 * failure.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.entities.toInitClientBidderPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallLoader
import com.drabenex.xmediator.core.infrastructure.api.MediationApi
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * The mediation SDK's entry point. Listeners are called on the main thread.
 */
object XMediatorSdk {
    /**
     * SupervisorJob keeps one failed initialize from cancelling the scope for later calls. The
     * Main dispatcher is why listeners run on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val httpClient by lazy { OkHttpClient() }

    /**
     * Written on the main thread by initialize and read by loadAd from any coroutine, hence
     * volatile. Each successful initialize replaces it.
     */
    @Volatile
    private var waterfallLoader: WaterfallLoader? = null

    /**
     * Asks the backend for the session configuration of [apiKey] and reports the result; on
     * success it then initializes every partner's network and calls
     * [onMediationInitCompleteListener]. A blank key or a failed call reports an error and stops.
     */
    fun initialize(
        activity: Activity,
        apiKey: String,
        settings: InitSettings,
        onInitCompleteListener: (InitResult) -> Unit,
        onMediationInitCompleteListener: () -> Unit
    ) {
        val application = activity.application
        val activityWeakReference = WeakReference(activity)
        scope.launch {
            val api = MediationApi(settings.host, apiKey, httpClient)
            val session = try {
                // The check is inside the try, so a blank key is reported as
                // InitResult.Error("Blank api key") instead of being thrown.
                require(apiKey.isNotBlank()) { "Blank api key" }
                // Only the network call runs on the IO dispatcher; the coroutine resumes on main
                // for every step after it.
                withContext(Dispatchers.IO) { api.init(settings) }
            } catch (e: Exception) {
                XMediatorLogger.error { "Initialization failed: $e" }
                onInitCompleteListener(InitResult.Error(e.message ?: e.toString()))
                return@launch
            }
            val consentRepository = CMPEnrichedConsentRepository(settings.consentInformation)
            val wrapperProvider = CachingMediationNetworkWrapperProvider(StatsRepository(), consentRepository, TimeProvider.system)
            // Set before the success callback, so an app may start loading ads from inside
            // onInitCompleteListener.
            waterfallLoader = WaterfallLoader(api, session, wrapperProvider, consentRepository, TimeProvider.system)
            onInitCompleteListener(InitResult.Success)

            // Partners start in parallel, and an Either error from one does not stop the others.
            // With no partners, awaitAll returns at once and the completion listener is called
            // immediately.
            session.partners.map { partner ->
                async {
                    // The client bidder form carries the bid slots, so a bidder registers them when it starts.
                    wrapperProvider.get(partner.classname).flatMap {
                        it.initIfRequired(partner.toInitClientBidderPartner(), application, activityWeakReference)
                    }
                }
            }.awaitAll()
            onMediationInitCompleteListener()
        }
    }

    /**
     * Loads one ad for [placementId] through the waterfall; fails before init succeeded.
     */
    internal suspend fun loadAd(
        placementId: String,
        application: Application,
        activity: WeakReference<Activity>,
        bannerSize: Banner.Size?,
        createAdapter: suspend (MediationNetworkWrapper, Map<String, Any>) -> Either<AdapterLoadError, Loadable>
    ): Loadable = checkNotNull(waterfallLoader) { "XMediator is not initialized" }
        .load(placementId, application, activity, bannerSize, createAdapter)
}
