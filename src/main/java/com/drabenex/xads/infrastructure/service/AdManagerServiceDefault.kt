/*
 * Passes the app's user, tags, tablet flag, environment host and HTTP client into AdManagerAPI,
 * then starts it. The configuration is read back from that same facade. The suppliers are
 * anonymous objects built on each start call, and each one returns the values given to the
 * constructor. init is called before start.
 */
package com.drabenex.xads.infrastructure.service

import android.app.Application
import com.drabenex.ads.AdManagerAPI
import com.drabenex.ads.AppConfiguration
import com.drabenex.ads.UserIdSupplier
import com.drabenex.ads.UserInfoSupplier
import com.drabenex.ads.manager.AdManagerConfigurationsDefault
import com.drabenex.ads.manager.HostSupplier
import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.xads.domain.Environment
import com.drabenex.xads.domain.adManagerHost
import com.drabenex.xads.domain.service.AdManagerService
import okhttp3.OkHttpClient

/**
 * The ad-manager configuration from the environment's ad-manager host; with neither the host nor a
 * stored copy, no ad space is configured.
 */
class AdManagerServiceDefault(
    private val application: Application,
    private val httpClient: OkHttpClient,
    private val advertisingIdOrLocalCode: String,
    private val appId: String,
    private val tablet: Boolean,
    private val tags: Set<String>,
    private val eterAgent: String,
    private val environment: Environment
) : AdManagerService {

    override suspend fun start() {
        AdManagerAPI.init(
            application,
            object : UserInfoSupplier {
                // Qualified with this@ because a bare name would refer to the anonymous object's
                // own property.
                override val eterAgent = this@AdManagerServiceDefault.eterAgent
                override val tags = this@AdManagerServiceDefault.tags
            },
            AppConfiguration(appId, tablet),
            object : UserIdSupplier {
                // The ad manager's user id is the advertising id or local code fixed at
                // construction.
                override fun getUserId() = advertisingIdOrLocalCode
            },
            object : HostSupplier {
                // Read on each request, from the environment given at construction.
                override fun getHost() = environment.adManagerHost
            },
            httpClient,
            object : AdManagerConfigurationsDefault {
                // The fallback configuration has no spaces and no capping rules, and 60 as its
                // first value.
                override fun get(isTablet: Boolean) = AdManagerConfiguration(60, emptyList(), emptyList())
            }
        )
        AdManagerAPI.start()
    }

    override suspend fun getConfiguration(): AdManagerConfiguration = AdManagerAPI.getConfiguration()
}
