/*
 * Entry point that Unity calls to start the ad SDK and obtain ad spaces. initialize records the
 * current activity, wraps the Unity-supplied callbacks and suppliers, builds the tracking services
 * and configurations, runs XAdsInitializer, and keeps its ad provider wrapped in
 * SafeThreadAdProvider. The provide methods then add an AdSpaceConfiguration to a shared list, the
 * same list handed to UnityDefaultAdManagerConfiguration during initialize, and return a Unity
 * space built on that provider. They read the lateinit adProvider, so they must be called after
 * initialize, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.drabenex.ads.unity

import android.app.Activity
import com.drabenex.ads.core.config.domain.AdType
import com.drabenex.ads.core.space.AdProvider
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackingServiceDecorator
import com.drabenex.ads.core.utils.AdsUtil
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.ads.unity.domain.JsonSerializer
import com.drabenex.ads.unity.infrastructure.GsonSerializer
import com.drabenex.builder.AppConfiguration
import com.drabenex.builder.PrebidConfiguration
import com.drabenex.builder.Suppliers
import com.drabenex.builder.UserInfoSupplier
import com.drabenex.builder.XAdsConfigurations
import com.drabenex.builder.XAdsInitializer
import com.drabenex.tags.XTags
import java.util.concurrent.CountDownLatch

object UnityAdapter {

    /**
     * Filled by the provide methods and passed by reference in initialize; entries are never
     * removed, and a name registered twice is added twice.
     */
    private val adSpaceConfigurations = mutableListOf<AdSpaceConfiguration>()

    @JvmStatic
    fun initialize(
            activity: Activity,
            gameId: String,
            xMediatorAppKey: String,
            isDebug: Boolean,
            apsKey: String,
            criteoKey: String,
            trackingService: ExternalUnityTrackingService,
            bypassTrackingService: UnityTrackingService?,
            userIdSupplier: UnityUserIdSupplier,
            hostSupplier: UnityHostSupplier,
            tagsSupplier: UnityTagsSupplier,
            initializationCallback: UnityInitializationCallback
    ) {
        // Set first, since the UI-thread helpers here and in AdSpaceSafe post their work through
        // this activity.
        UnityContext.currentActivity = activity

        val wrapperUserIdSupplier = UnityWrapperUserIdSupplier(userIdSupplier)
        val wrapperHostSupplier = UnityWrapperHostSupplier(hostSupplier)
        val wrapperTagsSupplier = UnityWrapperTagsSupplier(tagsSupplier)
        val jsonSerializer = GsonSerializer()
        val wrapperInitialized = UnityWrapperInitialized(
                initializationCallback,
                jsonSerializer
        )
        val externalTrackingService = getExternalNativeTrackingService(
                jsonSerializer,
                trackingService,
                isDebug
        )
        val overrideEventTrackingService = getBypassTrackingService(
                isDebug,
                jsonSerializer,
                bypassTrackingService
        )
        val userInfoSupplier = UnityUserInfoSupplier(wrapperTagsSupplier)
        val hostProvider = UnityXTagsHostSupplier(isDebug)
        val suppliers = Suppliers(
                wrapperUserIdSupplier,
                userInfoSupplier,
                wrapperHostSupplier,
                null,
                hostProvider
        )
        val configuration = AppConfiguration(
                gameId,
                AdsUtil.getAppVersion(activity)
        )
        // Keys passed as empty strings are turned into null before they reach the prebid
        // configuration.
        val prebidConfiguration = PrebidConfiguration(
                apsKey.nullIfEmpty(),
                criteoKey.nullIfEmpty()
        )
        val configurations = XAdsConfigurations(
                configuration,
                prebidConfiguration,
                xMediatorAppKey.nullIfEmpty(),
                UnityContext.environment(isDebug)
        )
        val adManagerConfigurations = UnityDefaultAdManagerConfiguration(
                adSpaceConfigurations
        )
        val initializer = XAdsInitializer(
                application = UnityContext.applicationContext,
                suppliers = suppliers,
                configurations = configurations,
                externalTrackingService = externalTrackingService,
                byPassTrackingService = overrideEventTrackingService,
                isDebug = isDebug,
                adManagerConfigurationsDefault = adManagerConfigurations
        )

        // The callback reports the toggle tags read from XTags when initialization completes, not
        // when initialize is called.
        initializer.initialize(
                activity = activity,
                initializationCallback = { wrapperInitialized.initialized(toggles()) }
        )

        adProvider = safeThread(initializer.adProvider)
    }

    /**
     * Falls back to an empty set when XTags has no "toggles" entry.
     */
    private fun toggles(): Set<String> =
            XTags.allTags()["toggles"] ?: emptySet()

    private fun getExternalNativeTrackingService(jsonSerializer: GsonSerializer,
                                                 trackingService: ExternalUnityTrackingService,
                                                 isDebug: Boolean): ExternalTrackingService {
        val nativeTrackingServiceAdapter = ExternalNativeTrackingServiceAdapter(jsonSerializer, trackingService)
        // In debug builds the adapter is wrapped in TrackingServiceDecorator; otherwise the bare
        // adapter is returned.
        return if (isDebug) TrackingServiceDecorator(nativeTrackingServiceAdapter) else nativeTrackingServiceAdapter
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun provideBanner(name: String, server: String, id: String, position: String): UnitySpace {
        adSpaceConfigurations.add(AdSpaceConfiguration(name, server, id, AdType.BANNER.type))
        // Banners are built on the main thread while the caller blocks until that finishes;
        // full-screen spaces below are built on the caller's thread.
        return createSpaceOnUiThread { UnityEmbeddedSpace(adProvider, name, position) }
    }

    @JvmStatic
    fun provideInterstitial(name: String, server: String, id: String): UnitySpace {
        adSpaceConfigurations.add(AdSpaceConfiguration(name, server, id, AdType.INTERSTITIAL.type))
        return UnityFullScreenSpace(adProvider, name)
    }

    @JvmStatic
    fun provideRewardedVideo(name: String, server: String, id: String): UnitySpace {
        adSpaceConfigurations.add(AdSpaceConfiguration(name, server, id, AdType.VIDEO_REWARD.type))
        return UnityFullScreenSpace(adProvider, name)
    }

    /**
     * Returns null when Unity supplies no bypass service; otherwise it applies the same debug
     * wrapping as getExternalNativeTrackingService.
     */
    private fun getBypassTrackingService(isDebug: Boolean,
                                         jsonSerializer: JsonSerializer,
                                         trackingService: UnityTrackingService?): TrackingService? {
        trackingService?.let {
            val nativeTrackingServiceAdapter = NativeTrackingServiceAdapter(trackingService, jsonSerializer)
            return if (isDebug) TrackingServiceDecorator(nativeTrackingServiceAdapter) else nativeTrackingServiceAdapter
        }
        return null
    }

    /**
     * Example: "" becomes null and "key" stays "key".
     */
    private fun String.nullIfEmpty(): String? = if (this.isEmpty()) null else this

    /**
     * Written only by initialize; reading it before then throws.
     */
    private lateinit var adProvider: AdProvider

    private fun safeThread(adProvider: AdProvider): AdProvider = SafeThreadAdProvider(adProvider)

    /**
     * Activity.runOnUiThread runs the block at once when already on the main thread and posts it
     * otherwise, so the latch wait below returns in both cases.
     */
    private fun runOnUiThread(query: () -> Unit) {
        UnityContext.currentActivity
                .runOnUiThread {
                    query()
                }
    }

    /**
     * IMPORTANT: Space must be created in main thread
     */
    @Throws(InterruptedException::class)
    private fun createSpaceOnUiThread(query: () -> UnitySpace): UnitySpace {
        // Null only until the posted block runs; the latch wait ensures it is set before the
        // non-null assertion below.
        var result: UnitySpace? = null
        val countDownLatch = CountDownLatch(1)

        runOnUiThread {
            result = query.invoke()
            countDownLatch.countDown()
        }

        countDownLatch.await()

        return result!!
    }

    /**
     * Reads the tags from the Unity tags wrapper each time the property is read.
     */
    class UnityUserInfoSupplier(private val unityWrapperTagSupplier: UnityWrapperTagsSupplier) : UserInfoSupplier {

        override val tags: Set<String>
            get() = unityWrapperTagSupplier.tags
        override val eterAgent: String
            get() = ""
    }

}
