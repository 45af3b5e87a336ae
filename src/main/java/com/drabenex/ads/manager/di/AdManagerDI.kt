/*
 * Builds the ad-manager configuration chain once, on inject, and then serves the resulting
 * objects. A Retrofit client for the host feeds RemoteAdManagerConfigurations. An in-memory cache
 * timed by the system clock wraps it, then a disk layer over the shared-preferences store, and
 * last a fallback holding the default configuration for this device kind. One AdManagerRepository
 * answers both ad-space and capping-rule lookups. The getters throw
 * UninitializedPropertyAccessException until inject has run.
 */
package com.drabenex.ads.manager.di

import android.app.Application
import android.content.Context
import com.drabenex.ads.AppConfiguration
import com.drabenex.ads.UserIdSupplier
import com.drabenex.ads.UserInfoSupplier
import com.drabenex.ads.core.capping.infrastructure.SharedPreferencesStore
import com.drabenex.ads.manager.AdManagerConfigurationsDefault
import com.drabenex.ads.manager.DefaultAdManagerInitializer
import com.drabenex.ads.manager.HostSupplier
import com.drabenex.ads.manager.domain.AdManagerConfigurationsOnFailure
import com.drabenex.ads.manager.domain.AdManagerRepository
import com.drabenex.ads.manager.domain.AdSpaceConfigurationsRepository
import com.drabenex.ads.manager.domain.CachedAdManagerConfigurations
import com.drabenex.ads.manager.domain.CappingRulesRepository
import com.drabenex.ads.manager.domain.DiskCacheAdManagerConfigurations
import com.drabenex.ads.manager.infrastructure.AdManagerRequestConfiguration
import com.drabenex.ads.manager.infrastructure.RemoteAdManagerConfigurations
import com.drabenex.ads.manager.infrastructure.SimpleStoreAdManagerConfiguration
import com.drabenex.ads.manager.infrastructure.protocol.AdManagerV2RetrofitClient
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Wires the configuration chain: the server, the TTL cache, the local copy, then the fallbacks.
 */
object AdManagerDI {
    private const val SHARED_PREFERENCES_NAME = "admanager"

    private lateinit var adManagerRepository: AdManagerRepository
    private lateinit var adManagerInitializer: DefaultAdManagerInitializer

    fun inject(
        application: Application,
        userInfoSupplier: UserInfoSupplier,
        appConfiguration: AppConfiguration,
        userIdSupplier: UserIdSupplier,
        hostSupplier: HostSupplier,
        httpClient: OkHttpClient,
        adManagerConfigurationsDefault: AdManagerConfigurationsDefault
    ) {
        val gson = Gson()
        // Retrofit rejects a base URL whose path does not end in "/", so the host has to keep that
        // form.
        val retrofitClient = Retrofit.Builder()
            .baseUrl(hostSupplier.getHost())
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(AdManagerV2RetrofitClient::class.java)
        // The request is built inside a lambda, so the app id, user id, tablet flag and tags are
        // read each time RemoteAdManagerConfigurations calls it, not once here.
        val remote = RemoteAdManagerConfigurations(retrofitClient, {
            AdManagerRequestConfiguration(
                gameId = appConfiguration.appId,
                userId = userIdSupplier.getUserId(),
                isTablet = appConfiguration.isTablet,
                tags = userInfoSupplier.tags
            )
        })
        // The same local store instance is used by both the disk layer and the failure fallback,
        // so both read and write one stored copy.
        val local = SimpleStoreAdManagerConfiguration(
            gson,
            SharedPreferencesStore(
                application.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            )
        )
        // The default configuration is computed once here, with the tablet flag as it is at inject
        // time.
        val configurations = AdManagerConfigurationsOnFailure(
            DiskCacheAdManagerConfigurations(
                CachedAdManagerConfigurations(remote, System::currentTimeMillis),
                local
            ),
            adManagerConfigurationsDefault.get(appConfiguration.isTablet),
            local
        )
        adManagerRepository = AdManagerRepository(configurations)
        // The initializer and the repository share one configuration chain, so they see the same
        // cached and stored state.
        adManagerInitializer = DefaultAdManagerInitializer(configurations, adManagerRepository)
    }

    fun getAdManagerInitializer(): DefaultAdManagerInitializer = adManagerInitializer

    fun getAdSpaceConfigurationsRepository(): AdSpaceConfigurationsRepository = adManagerRepository

    fun getCappingRulesRepository(): CappingRulesRepository = adManagerRepository
}
