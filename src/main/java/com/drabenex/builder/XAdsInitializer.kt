/*
 * Wires the host app's suppliers and settings into the ad, metrics, tags and prebid modules, then
 * drives their start-up. Construction sets up logging, tags, the ad manager and the prebid
 * services. initialize() starts a main-scope coroutine that refreshes tags and then takes one of
 * two paths, chosen by a toggle. One path hands everything to XAds.initialize. The legacy path
 * runs metrics tracking, device and user properties, ad manager start, prebid, the AdMob leak
 * activity and eCPM setup, then configures AdsModule with a server list built from the fetched ad
 * space configuration. On that path an inner callback handler reports completion, tracks elapsed
 * time and AdMob network status, and calls the stored initialization callback. It reads
 * trackingService and initTime, which initialize sets first.
 */
package com.drabenex.builder

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import com.drabenex.ads.AdManagerAPI
import com.drabenex.ads.UserIdSupplier
import com.drabenex.ads.core.capping.domain.SimpleStore
import com.drabenex.ads.core.config.AdsModule
import com.drabenex.ads.core.config.ServerSupport
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.consent.domain.ConsentStatus
import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.core.space.AdProvider
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.google.admob.AdMobLeakActivity
import com.drabenex.ads.google.admob.AdmobAdMediatorStatus
import com.drabenex.ads.google.admob.AdmobServerSupport
import com.drabenex.ads.manager.di.AdManagerDI
import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.AdSpaceConfigurationsRepository
import com.drabenex.ads.manager.domain.CappingRulesRepository
import com.drabenex.ads.metrics.HostSupplier
import com.drabenex.ads.metrics.MetricsAPI
import com.drabenex.ads.metrics.UserProperties
import com.drabenex.ads.metrics.device_properties.DeviceProperties
import com.drabenex.ads.metrics.domain.CrashLogger
import com.drabenex.ads.metrics.domain.LocalCrashLogger
import com.drabenex.ads.metrics.domain.service.AdMediatorStatus
import com.drabenex.ads.metrics.domain.service.AdNetworkState
import com.drabenex.ads.metrics.domain.tracker.TrackingService
import com.drabenex.ads.metrics.infrastructure.service.CachedAdMediatorStatus
import com.drabenex.ads.metrics.infrastructure.service.InMemoryAdNetworkStatusRepository
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebidders.aps.ApsPrebidderFactory
import com.drabenex.ads.prebidders.criteo.CriteoPrebidderFactory
import com.drabenex.ads.prebidders.richaudience.RaPrebidderFactory
import com.drabenex.ads.unity.CappingStoreBuilder
import com.drabenex.builder.infrastructure.DefaultHttpClient
import com.drabenex.builder.prebid.EarlyInitPrebidders
import com.drabenex.tags.XTags
import com.drabenex.xads.XAds
import com.drabenex.xads.domain.Environment
import com.drabenex.xads.domain.TrackedEvent
import com.drabenex.xads.domain.platformHost
import com.drabenex.xads.logger.AdsLogger
import com.drabenex.xads.logger.DebuggerLogger
import com.drabenex.xads.xmediator.staticDeviceProperties
import com.drabenex.xads.xmediator.tags.Toggles
import com.drabenex.xmediator.mediation.richaudience.infrastructure.api.HttpApiGatewayFactory
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Takes the host's suppliers, configuration and tracking sinks, and adapts each one to the
 * interface a module expects. Only isDebug is a bare constructor parameter, so property
 * initializers that use the plain name see the raw argument rather than the combined property
 * below.
 */
class XAdsInitializer(
    private val application: Application,
    private val suppliers: Suppliers,
    private val configurations: XAdsConfigurations,
    private val externalTrackingService: ExternalTrackingService,
    private val byPassTrackingService: com.drabenex.ads.core.space.domain.tracking.TrackingService? = null,
    private val customSegmentProperties: CustomSegmentProperties = CustomSegmentProperties.emptySegmentProperties,
    private val adManagerConfigurationsDefault: AdManagerConfigurationsDefault = EmptyAdManagerConfigurationsDefault(),
    @Deprecated("XAds Consent Status will be removed on a later version.")
    private val consentStatus: ConsentStatus = ConsentStatus.NotRequired,
    private val crashLogger: CrashLogger = LocalCrashLogger(),
    isDebug: Boolean = false,
    private val httpClient: OkHttpClient = DefaultHttpClient.client,
) {

    /**
     * Built on first use, under the name in CAPPING_SHARED_PREFERENCES_NAME, when adsModule is
     * first created.
     */
    private val cappingRuleMetricStore: SimpleStore by lazy {
        CappingStoreBuilder(
            application,
            CAPPING_SHARED_PREFERENCES_NAME
        ).build()
    }

    /**
     * Created lazily, so the first access to adProvider, startOldCompatibility or configAdModule
     * builds it, together with the capping store.
     */
    private val adsModule: AdsModule by lazy {
        AdsModule(
            cappingRuleMetricStore = cappingRuleMetricStore,
            externalTrackingService = externalTrackingService,
            customSegmentProperties = customSegmentProperties,
            toggleService = CoreDI.toggleService()
        )
    }

    /**
     * Created on first use: when MetricsAPI.init receives it in its providers list, or when the
     * callback handler reads network status.
     */
    private val admobMediatorStatus: AdMediatorStatus by lazy {
        createAdmobMediatorStatus()
    }

    /**
     * Public entry to the ads module's provider. Reading it forces adsModule and the capping store
     * into existence, even before initialize has run.
     */
    val adProvider: AdProvider by lazy {
        adsModule.adProvider
    }

    /**
     * Set only by initTrackingService on the legacy path. getServerSupportList and the callback
     * handler read it, so reading it before that step throws UninitializedPropertyAccessException.
     */
    private lateinit var trackingService: TrackingService
    /**
     * Start time in milliseconds, stamped by initialize. It stays 0 until then, so elapsed time is
     * measured from the last initialize call.
     */
    private var initTime: Long = 0

    /**
     * Filled in by configAdModule just before it is passed to AdsModule.configure.
     */
    private lateinit var supportedServers: List<ServerSupport>

    /**
     * Coroutines started by initialize and by initXAdsRefactor run here, on the main dispatcher.
     */
    private val scope = MainScope()
    /**
     * True only when both the app is built debuggable and the caller asks for debug. Passing true
     * in a non-debuggable build still gives false.
     */
    private val isDebug: Boolean = application.isDebuggable() && isDebug

    private val togglesService = CoreDI.toggleService()
    /**
     * this.isDebug selects the combined property. A plain isDebug here would resolve to the raw
     * constructor argument, because initializers see constructor parameters. This property must be
     * declared after isDebug, since initializers run in order.
     */
    private val earlyInitPrebidders = EarlyInitPrebidders(
        configurations.prebidConfiguration,
        application,
        this.isDebug
    )

    /**
     * The ad manager receives the normalized user id. The metrics supplier further down passes the
     * raw id from getUserId instead.
     */
    private val adManagerUserIdSupplier = object : UserIdSupplier {
        override fun getUserId(): String {
            return suppliers.userIdSupplier.normalizeUserId()
        }
    }

    /**
     * Getters forward to the host supplier on every read, so changed tags or eterAgent values are
     * seen without rebuilding the adapter.
     */
    private val adManagerUserInfoSupplier = object : com.drabenex.ads.UserInfoSupplier {
        override val tags: Set<String>
            get() = suppliers.userInfoSupplier.tags

        override val eterAgent: String
            get() = suppliers.userInfoSupplier.eterAgent
    }

    private val adManagerConfiguration = object : com.drabenex.ads.manager.AdManagerConfigurationsDefault {
        override fun get(isTablet: Boolean): AdManagerConfiguration {
            return adManagerConfigurationsDefault.get(isTablet)
        }
    }

    /**
     * Passed to SupportedServersFactory. It forwards each field on every read, like the other
     * adapters.
     */
    private val xmediatorUserInfoSupplier = object : com.drabenex.ads.metrics.UserInfoSupplier {
        override val daysSinceJoin: Int?
            get() = suppliers.userInfoSupplier.daysSinceJoin
        override val biTags: Set<String>
            get() = suppliers.userInfoSupplier.biTags
        override val abTags: String?
            get() = suppliers.userInfoSupplier.abTags
        override val tags: Set<String>
            get() = suppliers.userInfoSupplier.tags
    }

    /**
     * Read through on each access, so every caller sees the environment currently held in
     * configurations.
     */
    private val environment: Environment
        get() = configurations.environment

    /**
     * Runs after the properties declared above and before prebidServicesContainer below. The
     * logger is added first, so debug output from tag and ad manager setup reaches the debugger
     * logger.
     */
    init {
        initLogger(this.isDebug)
        injectModulesDependencies()
    }

    /**
     * Built during construction, after the init block. Its factory also sets the RichAudience
     * gateway host as a side effect.
     */
    private val prebidServicesContainer = createPrebidServicesContainer()

    /**
     * XTags is initialized before AdManagerAPI.init, so the tags module is configured by the time
     * the ad manager is set up.
     */
    private fun injectModulesDependencies() {
        initAdTags()
        AdManagerAPI.init(
            application,
            adManagerUserInfoSupplier,
            getAdManagerAppConfiguration(),
            adManagerUserIdSupplier,
            suppliers.adManagerSupplier,
            httpClient,
            adManagerConfiguration
        )
    }

    /**
     * Replaced on each initialize call. The refactor path invokes it directly; the legacy path
     * invokes it from the callback handler once a module reports it is initialized.
     */
    var initializationCallback: () -> Unit = {}

    /**
     * Returns at once. All work runs in a coroutine in scope, and completion is signalled only
     * through initializationCallback.
     */
    fun initialize(activity: Activity, initializationCallback: () -> Unit = {}) {
        this.initializationCallback = initializationCallback
        initTime = System.currentTimeMillis()
        AdsLogger.info("XAdsInitialzer", "Activity Init ${activity.localClassName}")
        scope.launch {
            // Tags are refreshed before any toggle is read in this coroutine.
            XTags.updateTags()
            // The refactor toggle off selects the legacy sequence. On, XAds is initialized
            // directly and the callback fires as soon as that call and the compatibility start
            // return.
            if (!togglesService.isXAdsInitRefactorEnabled()) {
                legacyInit(activity)
            } else {
                XAds.initialize(
                    activity = activity,
                    environment = environment,
                    appId = configurations.appConfiguration.appId,
                    xMediatorAppKey = getXMediatorKey(configurations),
                    appVersion = configurations.appConfiguration.appVersion,
                    isTablet = configurations.appConfiguration.isTablet,
                    userId = suppliers.userIdSupplier.getUserId(),
                    normalizedUserId = suppliers.userIdSupplier.normalizeUserId(),
                    userTags = suppliers.userInfoSupplier.tags,
                    eterAgent = suppliers.userInfoSupplier.eterAgent,
                    trackingService = createAppTrackingService(),
                    notSamplableTrackingService = createNotSamplableGameTrackingService(),
                    isDebug = isDebug
                )
                // Still starts AdsModule's compatibility layer after XAds is up, so adProvider
                // keeps working on the refactor path.
                adsModule.startOldCompatibility()
                initializationCallback()
            }
        }
    }

    /**
     * Returns null when no bypass tracking service was given. Otherwise it copies each event's
     * name and properties into the core event type and forwards them.
     */
    private fun createNotSamplableGameTrackingService(): com.drabenex.xads.domain.TrackingService? {
        return byPassTrackingService?.let {
            object : com.drabenex.xads.domain.TrackingService {
                override fun track(event: TrackedEvent) {
                    it.track(
                        com.drabenex.ads.core.space.domain.tracking.TrackedEvent(
                            event.name,
                            event.getProperties()
                        )
                    )
                }
            }
        }
    }

    /**
     * A new adapter on each call. It converts XAds user properties and events into the core types
     * and forwards them to the host's external tracking service.
     */
    private fun createAppTrackingService() = object : com.drabenex.xads.domain.ExternalTrackingService {
        override fun setUserProperties(userProperties: UserProperties) {
            externalTrackingService.setUserProperties(com.drabenex.ads.core.space.domain.tracking.UserProperties(userProperties.getProperties()))
        }

        override fun track(event: TrackedEvent) {
            externalTrackingService
                .track(
                    com.drabenex.ads.core.space.domain.tracking.TrackedEvent(
                        event.name,
                        event.getProperties()
                    )
                )
        }
    }

    /**
     * Order matters. initTrackingService must run first because configAdModule reads
     * trackingService through getServerSupportList. The leak activity is created before the code
     * decides which activity to configure the module on.
     */
    private suspend fun legacyInit(activity: Activity) {
        initTrackingService()
        initDeviceProperties(activity)
        setUserProperties()
        startAdManager()
        initPrebid()
        initAdMobLeakActivity(activity)
        updateEcpmConfiguration()
        // Configure on the leak activity when waiting for it is enabled and it exists
        val adMobLeakActivity = AdMobLeakActivity.getInstance(activity.applicationContext)
        // The type check also covers getInstance returning nothing, in which case the calling
        // activity is used.
        if (Toggles.isWaitLeakActivityInitializationEnabled() && adMobLeakActivity is AdMobLeakActivity) {
            configAdModule(adMobLeakActivity)
        } else {
            configAdModule(activity)
        }
    }
    /**
     * Tests the FLAG_DEBUGGABLE bit of the manifest flags: any non-zero result of the mask means
     * debuggable.
     */
    private fun Application.isDebuggable(): Boolean =
        (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    private suspend fun startAdManager() {
        AdManagerAPI.start()
    }

    /**
     * Prebid early init runs only when the tag xads_prebid_init_enabled is present in the toggles
     * category; otherwise the step is skipped.
     */
    private suspend fun initPrebid() {
        if (!XTags.contains(
                tagCategory = XTags.CategoryName(categoryName = "toggles"),
                tagName = XTags.TagName("xads_prebid_init_enabled")
            )
        ) return

        // Hands every ad space configuration to the early-init prebidders, not just a filtered
        // subset.
        earlyInitPrebidders.execute(
            adSpaceConfigurations = getConfiguration().adSpaceConfigurations
        )
    }

    /**
     * Device properties are initialized unless the xmediator_device_properties_tracking_disabled
     * toggle is on.
     */
    private suspend fun initDeviceProperties(activity: Activity) {
        if (shouldTrackDeviceProperties()) {
            DeviceProperties.initialize(activity.applicationContext as Application)
        }
    }

    /**
     * Skipped when no ad space uses the dfp server or ecpm_match_disabled is on. For example,
     * spaces a:dfp, b:xmediator and c:dfp send the set {a, c} to the waterfall update.
     */
    private suspend fun updateEcpmConfiguration() {
        if (!getServerNames().contains("dfp") ||
            togglesService.isEnabled("ecpm_match_disabled")
        ) return

        val adSpaces = getConfiguration().adSpaceConfigurations
        MetricsAPI.updateDFPEcpmWaterfall(
            adSpaces
                .filter { it.serverInternal == "dfp" }
                .map { it.id }
                .toSet()
        )
    }

    /**
     * With the wait toggle off, the leak activity is created without waiting; with it on, creation
     * is awaited. In each case the XAds mediation activity is also created in the same mode, but
     * only when a refactor toggle is on.
     */
    private suspend fun initAdMobLeakActivity(activity: Activity) {
        if (!togglesService.isWaitLeakActivityInitializationEnabled()) {
            AdMobLeakActivity.create(
                activity,
                externalTrackingService
            )
            if (anyXAdsRefactorTogglesEnabled()) {
                XAds.createMediationActivity(activity)
            }
        } else {
            AdMobLeakActivity.createAndWait(
                activity,
                externalTrackingService
            )
            if (anyXAdsRefactorTogglesEnabled()) {
                XAds.createAndWaitMediationActivity(activity)
            }
        }
    }

    /**
     * True if any one of the banner, sponsored, rewarded or interstitial refactor toggles is on.
     */
    private fun anyXAdsRefactorTogglesEnabled(): Boolean {
        return togglesService.isBannerRefactorEnabled() ||
            togglesService.isSponsoredEnabled() ||
            togglesService.isRewardedRefactorEnabled() ||
            togglesService.isInterstitialRefactorEnabled()
    }

    /**
     * Builds the user properties from all tags, the normalized ad user id and the SDK version.
     * Static device properties are added unless the disable toggle is on. The result goes to the
     * host's external tracking service.
     */
    private fun setUserProperties() {
        val userProperties: com.drabenex.ads.core.space.domain.tracking.UserProperties =
            with(UserPropertiesBuilder) {
                create()
                    .addTags(XTags.allTags())
                    .addAdUserId(suppliers.userIdSupplier.normalizeUserId())
                    .addSdkVersion()
            }
                .run {
                    if (shouldTrackDeviceProperties()) {
                        addProperties(staticDeviceProperties)
                    } else {
                        this
                    }
                }
        externalTrackingService.setUserProperties(userProperties)
    }

    /**
     * Builds the server list, stores it in supportedServers, and configures AdsModule with the ad
     * manager's repositories. The callback handler records the configuring activity's class name
     * as the trigger.
     */
    private suspend fun configAdModule(activity: Activity) {
        supportedServers = getServerSupportList()

        val adSpaceConfigurationsRepository: AdSpaceConfigurationsRepository =
            AdManagerDI.getAdSpaceConfigurationsRepository()
        val cappingRulesRepository: CappingRulesRepository =
            AdManagerDI.getCappingRulesRepository()

        adsModule.configure(
            context = activity,
            adSpaceConfigurationsRepository = adSpaceConfigurationsRepository,
            cappingRulesRepository = cappingRulesRepository,
            supportedServers = supportedServers,
            isDebug = isDebug,
            initializationCallback = AdsModuleInitializationCallbackHandler(
                activity = activity,
                triggerActivityName = activity::class.java.name,
                togglesService = togglesService
            )
        )
    }

    /**
     * XMediator ad units are passed only when xmediator_init_with_adunits_enabled is on; otherwise
     * an empty set is used. The two toggle lambdas are evaluated when the factory calls them, not
     * here.
     */
    private suspend fun getServerSupportList(): List<ServerSupport> {
        val xMediatorAdUnits = if (this.isEnabled("xmediator_init_with_adunits_enabled")) {
            getXMediatorAdUnits()
        } else {
            setOf()
        }

        return SupportedServersFactory(
            prebidServicesContainer = prebidServicesContainer,
            xMediatorConfiguration = getXMediatorDefaultConfig(xMediatorAdUnits),
            isXMediatorDebug = isDebug,
            customSegmentProperties = customSegmentProperties,
            userInfoSupplier = xmediatorUserInfoSupplier
        ).buildServerListAccordingToConfiguration(
            externalTrackingService = this.trackingService.toCoreTrackingService(),
            isDfpEmbeddedCacheEnabled = { !this.isEnabled("dfp_embedded_cache_disabled") },
            isAdmobAsyncInitEnabled = { !this.isEnabled("admob_mediation_init_enabled") },
            serverNames = getServerNames()
        )
    }

    /**
     * Example: dfp, xmediator, dfp, pollfish_offerwall becomes dfp, xmediator. The offerwall is
     * removed, duplicates are collapsed, and first-appearance order is kept.
     */
    private suspend fun getServerNames(): List<String> {
        val configuration: AdManagerConfiguration = getConfiguration()
        val configurationServerNames = configuration.adSpaceConfigurations.map { it.serverInternal }
        return configurationServerNames
            .filter { it != "pollfish_offerwall" }
            .distinct()
    }

    /**
     * Uses the raw user id, the resolved XMediator key and the environment's platform host.
     */
    private fun getXMediatorDefaultConfig(adUnits: Set<String>): XMediatorConfiguration =
        XMediatorConfiguration(
            networkKey = getXMediatorKey(configurations),
            userId = suppliers.userIdSupplier.getUserId(),
            adUnits = adUnits,
            host = environment.platformHost
        )

    /**
     * An explicit xMediatorAppKey always wins. Only when it is null is a key derived from the app
     * id.
     */
    private fun getXMediatorKey(xAdsConfigurations: XAdsConfigurations): String =
        xAdsConfigurations.xMediatorAppKey
            ?: generateXMediatorAppKey(xAdsConfigurations.appConfiguration)

    /**
     * Lowercases with Locale.ROOT, so the result does not depend on the device locale, then
     * appends -android and adds the prefix if it is missing. Example: Solitaire gives
     * solitaire-android with the prefix in front. An id that already begins with the prefix keeps
     * a single copy of it.
     */
    private fun generateXMediatorAppKey(appConfiguration: AppConfiguration) =
        appConfiguration.appId
            .lowercase(Locale.ROOT)
            .let { "$it-android" }
            .let {
                if (it.startsWith("drabenex-").not()) {
                    "drabenex-$it"
                } else {
                    it
                }
            }

    /**
     * Ids of ad spaces served by xmediator; a duplicate id appears once in the set.
     */
    private suspend fun getXMediatorAdUnits(): Set<String> {
        val configuration: AdManagerConfiguration = getConfiguration()
        return configuration.adSpaceConfigurations
            .filter { it.serverInternal == "xmediator" }
            .map { it.id }
            .toSet()
    }

    /**
     * Wraps AdMob's mediator status in a cache with an in-memory store, a two-minute window
     * (120000 ms) and the system clock as time source.
     */
    private fun createAdmobMediatorStatus(): AdMediatorStatus {
        return CachedAdMediatorStatus(
            AdmobAdMediatorStatus(),
            InMemoryAdNetworkStatusRepository(),
            TimeUnit.MINUTES.toMillis(2L),
            { System.currentTimeMillis() }
        )
    }

    /**
     * Public and suspending. Each call goes to AdManagerAPI, and the legacy steps call it
     * separately, once per step that needs it.
     */
    suspend fun getConfiguration(): AdManagerConfiguration {
        return AdManagerAPI.getConfiguration()
    }

    /**
     * Registers the metrics module with host, user and app suppliers, the HTTP client, the crash
     * logger and the AdMob status provider. It then keeps the resulting tracker for later steps
     * and for the callback handler.
     */
    private suspend fun initTrackingService() {
        MetricsAPI.init(
            context = application,
            hostProvider = { suppliers.tagsSupplier.getHost() },
            hostSupplier = adMetricsHostSupplier(),
            httpClient = httpClient,
            crashLogger = crashLogger,
            appConfiguration = getAppConfiguration(),
            userIdSupplier = userIdSupplier(),
            userInfoSupplier = getMetricsUserInfoSupplier(),
            externalTrackingService = externalTrackingService.toMetricsTrackingService(),
            notSamplableTrackingService = byPassTrackingService?.toMetricsTrackingService(),
            providers = listOf(admobMediatorStatus),
            isDebug = isDebug,
        )
        // Must come after MetricsAPI.init, because it reads the tracker that init created.
        trackingService = MetricsAPI.getTrackingService()
    }

    private fun adMetricsHostSupplier(): HostSupplier {
        return object : HostSupplier {
            override fun getHost(): String {
                return suppliers.adMetricsSupplier.getHost()
            }
        }
    }

    private fun getMetricsUserInfoSupplier(): com.drabenex.ads.metrics.UserInfoSupplier {
        return object : com.drabenex.ads.metrics.UserInfoSupplier {
            override val daysSinceJoin: Int?
                get() = suppliers.userInfoSupplier.daysSinceJoin
            override val biTags: Set<String>
                get() = suppliers.userInfoSupplier.biTags
            override val abTags: String?
                get() = suppliers.userInfoSupplier.abTags
            override val tags: Set<String>
                get() = suppliers.userInfoSupplier.tags
        }
    }

    /**
     * Configures tags with app id and version, default event tags, and lazy suppliers for user id
     * and host. The suppliers are read when tags need them, not now.
     */
    private fun initAdTags() {
        XTags.init(
            configuration = XTags.Configuration(
                appId = configurations.appConfiguration.appId,
                appVersion = configurations.appConfiguration.appVersion,
                xAdsVersion = "19.25.0",
                tags = tagsDefault()
            ),
            userIdSupplier = { suppliers.userIdSupplier.getUserId() },
            hostSupplier = { suppliers.tagsSupplier.getHost() },
            httpClient = httpClient,
            application = application
        )
    }

    /**
     * Metrics receive the raw user id, unlike the normalized id given to the ad manager.
     */
    private fun userIdSupplier() = object : com.drabenex.ads.metrics.UserIdSupplier {
        override fun getUserId(): String {
            return suppliers.userIdSupplier.getUserId()
        }
    }

    private fun getAdManagerAppConfiguration(): com.drabenex.ads.AppConfiguration =
        com.drabenex.ads.AppConfiguration(
            appId = configurations.appConfiguration.appId,
            isTablet = configurations.appConfiguration.isTablet
        )

    private fun getAppConfiguration(): com.drabenex.ads.metrics.AppConfiguration =
        com.drabenex.ads.metrics.AppConfiguration(
            appId = configurations.appConfiguration.appId,
            appVersion = configurations.appConfiguration.appVersion,
            isPro = configurations.appConfiguration.isPro
        )

    /**
     * Both categories get the same six click and impression events as their default tag set.
     */
    private fun tagsDefault(): Map<String, Set<String>> = mapOf(
        "appmetrics" to eventsDefault(),
        "xmetrics" to eventsDefault(),
    )

    private fun eventsDefault(): Set<String> = setOf(
        "interstitial_click",
        "banner_click",
        "rewarded_click",
        "interstitial_impression",
        "rewarded_impression",
        "banner_impression"
    )

    /**
     * Inner, so it reaches the outer trackingService, initTime, scope and initializationCallback.
     * Implementing the function type lets AdsModule call it directly as its initialization
     * callback.
     */
    inner class AdsModuleInitializationCallbackHandler(
        private val activity: Activity,
        private val triggerActivityName: String,
        private val togglesService: ToggleService
    ) : (ServerSupport, Boolean) -> Unit {
        // May run once per reporting server. Completion work happens only when moduleInitialized
        // is true, while AdMob status is tracked for any AdMob trigger whether or not the module
        // is initialized.
        override fun invoke(trigger: ServerSupport, moduleInitialized: Boolean) {
            if (moduleInitialized) {
                // launch returns without waiting, so the log and the callback below can run before
                // XAds.initialize finishes.
                initXAdsRefactor(activity)
                logXAdsInitLogFinished()
                initializationCallback()
            }

            if (trigger is AdmobServerSupport) {
                val networkStatus = admobMediatorStatus.networksStatus
                // A network in a state other than READY or NOT_READY lands in neither set.
                val readyState = networkStatus.filter { it.state == AdNetworkState.READY }
                val notReadyState = networkStatus.filter { it.state == AdNetworkState.NOT_READY }

                trackingService.track(
                    com.drabenex.ads.metrics.domain.tracker.TrackedEvent(
                        name = "ad_network_status",
                        properties = mutableMapOf(
                            "ready" to readyState.map { it.name }.toSet(),
                            "not_ready" to notReadyState.map { it.name }.toSet(),
                            "trigger" to triggerActivityName,
                        )
                    )
                )
                // Sends one error event per network that is not ready, with an empty description
                // when none is given.
                notReadyState.forEach {
                    trackingService.track(
                        com.drabenex.ads.metrics.domain.tracker.TrackedEvent(
                            name = "ad_network_error",
                            properties = mutableMapOf(
                                "ad_network" to it.name,
                                "description" to (it.description ?: "")
                            )
                        )
                    )
                }
            }
        }

        private fun logXAdsInitLogFinished() {
            // Reports elapsed seconds since initialize stamped initTime.
            trackingService.track(
                event = com.drabenex.ads.metrics.domain.tracker.TrackedEvent(
                    name = "xads_initialized",
                    properties = mapOf("elapsed_seconds" to getElapsedSecondTime())
                )
            )
        }

        // The elapsed milliseconds in seconds: 12 345 ms elapsed gives 12.345, 65 432 ms 65.432.
        private fun getElapsedSecondTime(): Double {
            return (System.currentTimeMillis() - initTime) / 1000.0
        }

        // Repeats the refactor-path XAds initialization, but only when at least one refactor
        // toggle is on.
        private fun initXAdsRefactor(activity: Activity) {
            if (anyXAdsRefactorTogglesEnabled()) {
                scope.launch {
                    XAds.initialize(
                        activity = activity,
                        environment = environment,
                        appId = configurations.appConfiguration.appId,
                        xMediatorAppKey = getXMediatorKey(configurations),
                        appVersion = configurations.appConfiguration.appVersion,
                        isTablet = configurations.appConfiguration.isTablet,
                        userId = suppliers.userIdSupplier.getUserId(),
                        normalizedUserId = suppliers.userIdSupplier.normalizeUserId(),
                        userTags = suppliers.userInfoSupplier.tags,
                        eterAgent = suppliers.userInfoSupplier.eterAgent,
                        trackingService = createAppTrackingService(),
                        notSamplableTrackingService = createNotSamplableGameTrackingService(),
                        isDebug = isDebug
                    )
                }
            }
        }
    }

    /**
     * The APS factory exists only when apsConfig is set, and listOfNotNull drops its absent
     * prebidders. Without APS, banners get at most two prebidders and interstitials at most four,
     * out of three and seven.
     */
    private fun createPrebidServicesContainer(): PrebidServicesContainer {
        val apsPrebidderFactory: ApsPrebidderFactory? =
            configurations.prebidConfiguration.apsConfig
                ?.let { ApsPrebidderFactory() }
        // The RichAudience prebidders bid on the exchange at the platform host.
        HttpApiGatewayFactory.host = environment.platformHost
        val raPrebidderFactory = RaPrebidderFactory(application)
        val criteoPrebidderFactory = CriteoPrebidderFactory()

        return PrebidServicesContainer(
            bannersPrebidService = listOfNotNull(
                apsPrebidderFactory?.createBannerPrebidder(),
                raPrebidderFactory.createBannerPrebidder(),
                criteoPrebidderFactory.createBannerPrebidder()
            ).run { PrebidService(this) },
            interstitialPrebidService = listOfNotNull(
                apsPrebidderFactory?.createInterstitialPrebidder(),
                apsPrebidderFactory?.createInterstitialVideoPrebidder(),
                apsPrebidderFactory?.createRewardedPrebidder(),
                raPrebidderFactory.createInterstitialPrebidder(),
                raPrebidderFactory.createInterstitialVideoPrebidder(),
                raPrebidderFactory.createRewardedPrebidder(),
                criteoPrebidderFactory.createInterstitialPrebidder()
            ).run { PrebidService(this) }
        )
    }

    /**
     * The tag name states a disable switch, so tracking happens when that tag is not enabled.
     */
    private fun shouldTrackDeviceProperties() =
        this.isEnabled("xmediator_device_properties_tracking_disabled").not()

    private fun isEnabled(tag: String): Boolean {
        return togglesService.isEnabled(tag)
    }

    /**
     * Only in debug does the debugger logger get added to AdsLogger.
     */
    private fun initLogger(isDebug: Boolean) {
        if (isDebug) {
            AdsLogger.addLogger(DebuggerLogger)
        }
    }

    companion object {
        /**
         * Store name under which capping display metrics are persisted.
         */
        const val CAPPING_SHARED_PREFERENCES_NAME = "ad_display_metrics"
    }
}
