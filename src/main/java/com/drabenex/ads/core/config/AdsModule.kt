/*
 * Builds an ad provider from a set of server supports and wires it up. Configure stores the
 * repositories, servers and callback, registers activity lifecycle callbacks, collects each
 * server's embedded and fullscreen ad space factories, and starts every server. Each server
 * reports readiness through a callback that counts ready servers under a lock. Once the count
 * reaches the number of servers, the provider is told the module is ready and the caller's
 * callback is dropped. The lazily created provider reads repositories and factories through
 * lambdas, so it sees whatever configure last stored.
 */
package com.drabenex.ads.core.config

import android.app.Activity
import android.app.Application
import com.drabenex.ads.core.capping.action.IsAdAllowed
import com.drabenex.ads.core.capping.action.NotifyAdShown
import com.drabenex.ads.core.capping.domain.CappingRulesTracker
import com.drabenex.ads.core.capping.domain.DefaultAdDisplayMetricsRepository
import com.drabenex.ads.core.capping.domain.SimpleStore
import com.drabenex.ads.core.capping.infrastructure.AdDisplayMetricsJsonCodec
import com.drabenex.ads.core.capping.infrastructure.DualAdDisplayMetricUpdater
import com.drabenex.ads.core.config.deferred.AdDisplayMetricUpdaterDeferred
import com.drabenex.ads.core.config.deferred.AdSpaceConfigurationsRepositoryDeferred
import com.drabenex.ads.core.config.deferred.CreateIsAdAllowedDeferred
import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.core.space.AdProvider
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.DynamicAdProvider
import com.drabenex.ads.core.space.domain.IEmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.domain.lifecycle.ActivityLifecycleCallbacks
import com.drabenex.ads.core.space.domain.lifecycle.XAdsActivityLifecycleCallbacks
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.infrastructure.FullscreenAdSpaceFactory
import com.drabenex.ads.core.utils.CachedProperty
import com.drabenex.ads.manager.domain.AdSpaceConfigurationsRepository
import com.drabenex.ads.manager.domain.CappingRulesRepository
import com.drabenex.xads.logger.AdsLogger

class AdsModule(
    private val cappingRuleMetricStore: SimpleStore,
    externalTrackingService: ExternalTrackingService,
    private val customSegmentProperties: CustomSegmentProperties = CustomSegmentProperties.emptySegmentProperties,
    private val toggleService: ToggleService
) {

    /**
     * Set by the first configure call. Later calls only log, but they still overwrite the stored
     * state and run initialization again.
     */
    private var moduleConfigured = false
    private var startOldCompatibility = false
    /**
     * Raised once per server ready callback and compared with supportedServers.size to decide
     * readiness.
     */
    private var readyAdServersCount = 0
    private var isDebug = false
    /**
     * Receives each server and whether the module is now initialized. It is cleared after the call
     * that reports true.
     */
    private var initializationCallback: ((ServerSupport, Boolean) -> Unit)? = null

    private var supportedServers = listOf<ServerSupport>()
    private lateinit var application: Application

    private var embeddedAdSpaceFactories = emptyList<IEmbeddedAdSpaceFactory>()
    private var fullscreenAdSpaceFactories = emptyList<FullscreenAdSpaceFactory>()

    /**
     * Null until configure runs, and the capping factories below return null while it is.
     */
    private var cappingRuleRepository: CappingRulesRepository? = null
    private val cappingRulesTracker = CappingRulesTracker(
        externalTrackingService
    )

    private var adSpaceConfigurationsRepository: AdSpaceConfigurationsRepository? = null
    private val lifecycleCallbacks = ActivityLifecycleCallbacks(XAdsActivityLifecycleCallbacks())

    /**
     * Created on first access, which may be the first completed readiness through
     * reloadDynamicAdProvider.
     */
    val adProvider: AdProvider by lazy {
        createDynamicAdProvider()
    }

    /**
     * Holds the AdServer values of the servers whose isReady is true.
     */
    private val readyAdServers: Set<AdServer> by CachedProperty(1_000) {
        supportedServers.asSequence()
            .filter { it.isReady }
            .map { it.adServer }
            .toSet()
    }

    /**
     * Parsed as startOldCompatibility || (moduleConfigured && count >= size). With 3 servers, the
     * third ready callback makes it true. With an empty list it is true as soon as configure runs,
     * though no callback ever fires.
     */
    private val moduleInitialized: Boolean
        get() = startOldCompatibility || moduleConfigured && readyAdServersCount >= supportedServers.size

    fun configure(
        context: Activity,
        adSpaceConfigurationsRepository: AdSpaceConfigurationsRepository,
        cappingRulesRepository: CappingRulesRepository,
        supportedServers: List<ServerSupport>,
        isDebug: Boolean = false,
        initializationCallback: (ServerSupport, Boolean) -> Unit = { _, _ -> }
    ) {
        if (!moduleConfigured)
            moduleConfigured = true
        else
            AdsLogger.info("AdsModule", "Ads module already configured")

        // Everything is stored before init because a server may call its ready callback
        // synchronously, as the ServerSupport default does. That callback reads supportedServers
        // and initializationCallback.
        application = context.application
        this.adSpaceConfigurationsRepository = adSpaceConfigurationsRepository
        this.cappingRuleRepository = cappingRulesRepository
        this.supportedServers = supportedServers
        this.initializationCallback = initializationCallback
        this.isDebug = isDebug
        init(context)
    }

    private fun init(activity: Activity) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        initSupportedAdServers(activity)
    }

    private fun initSupportedAdServers(activity: Activity) {
        AdsLogger.debug("AdsModule", "Initializing supported servers")
        setAdSpaceFactories()
        supportedServers.forEach {
            it.init(activity) {
                // The lock makes the count increment and the readiness check with its callback one
                // step when servers report from different threads.
                synchronized(this@AdsModule) {
                    readyAdServersCount++
                    invokeInitializationCallback(it, moduleInitialized)
                }
            }
        }
    }

    private fun setAdSpaceFactories() {
        embeddedAdSpaceFactories =
            supportedServers.flatMapTo(mutableListOf()) { it.createEmbeddedAdSpacesFactories() }
        fullscreenAdSpaceFactories =
            supportedServers.flatMapTo(mutableListOf()) { it.createFullscreenAdSpaceFactories() }
        // Runs after both lists are rebuilt, so every factory from this configure call gets the
        // current isDebug.
        setDebugMode()
    }

    private fun setDebugMode() {
        embeddedAdSpaceFactories.forEach { it.setDebugMode(isDebug) }
        fullscreenAdSpaceFactories.forEach { it.setDebugMode(isDebug) }
    }

    private fun invokeInitializationCallback(serverSupport: ServerSupport, moduleInitialized: Boolean) {
        // The caller is notified first, so the report that completes initialization still arrives
        // with true before the callback is cleared. Later reports reach no one but still reload
        // the provider.
        initializationCallback?.invoke(serverSupport, moduleInitialized)
        if (moduleInitialized) {
            reloadDynamicAdProvider()
            AdsLogger.info("AdsModule", "Ads module was successfully initialized. Ready servers: $readyAdServers")
            initializationCallback = null
        }
    }

    private fun createDynamicAdProvider(): DynamicAdProvider {
        // The same metrics repository instance backs both the allow check and the display updater.
        val adDisplayMetricsRepository =
            DefaultAdDisplayMetricsRepository(cappingRuleMetricStore, AdDisplayMetricsJsonCodec())
        return DynamicAdProvider(
            moduleInitializedSupplier = ::moduleInitialized,
            adSpaceConfigurationsRepository = AdSpaceConfigurationsRepositoryDeferred {
                adSpaceConfigurationsRepository
            },
            CreateIsAdAllowedDeferred {
                createSyncIsAdAllowed(cappingRuleRepository, adDisplayMetricsRepository)
            },
            AdDisplayMetricUpdaterDeferred {
                createAdDisplayMetricUpdater(cappingRuleRepository, adDisplayMetricsRepository)
            },
            customSegmentProperties,
            embeddedAdSpaceFactories = { embeddedAdSpaceFactories },
            fullscreenAdSpaceFactories = { fullscreenAdSpaceFactories },
            lifecycleCallbacks, CoreDI.toggleService()
        )
    }

    private fun createAdDisplayMetricUpdater(
        cappingRuleRepository: CappingRulesRepository?,
        adDisplayMetricsRepository: DefaultAdDisplayMetricsRepository
    ): DualAdDisplayMetricUpdater? {
        // Null before configure supplies a capping repository. Otherwise shown ads are recorded
        // with the wall-clock time in milliseconds.
        return if (cappingRuleRepository == null) null
        else {
            val actionNotifyAdShown = NotifyAdShown(
                cappingRuleRepository,
                adDisplayMetricsRepository,
                { System.currentTimeMillis() }
            )
            DualAdDisplayMetricUpdater(actionNotifyAdShown)
        }
    }

    private fun createSyncIsAdAllowed(
        cappingRuleRepository: CappingRulesRepository?,
        adDisplayMetricsRepository: DefaultAdDisplayMetricsRepository
    ): IsAdAllowed? {
        // moduleInitialized, readyAdServers and the capping toggle are read at this moment and
        // passed as plain values on each call.
        return if (cappingRuleRepository == null) null
        else SyncIsAdAllowed(
            cappingRuleRepository,
            adDisplayMetricsRepository,
            moduleInitialized,
            readyAdServers,
            supportedServers,
            isCappingDisabled(),
            cappingRulesTracker,
            toggleService
        )
    }

    private fun reloadDynamicAdProvider() {
        // Touching adProvider here creates it if nothing has yet.
        val dynamicAdProvider = adProvider as? DynamicAdProvider
        dynamicAdProvider?.moduleReady()
    }

    fun startOldCompatibility() {
        // Makes moduleInitialized true regardless of configure or server readiness.
        startOldCompatibility = true
        reloadDynamicAdProvider()
    }

    private fun isCappingDisabled(): Boolean = isEnabled("capping_disabled")

    private fun isEnabled(tag: String) = toggleService.isEnabled(tag)
}
