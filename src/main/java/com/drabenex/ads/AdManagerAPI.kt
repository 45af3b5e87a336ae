package com.drabenex.ads

import android.app.Application
import com.drabenex.ads.manager.AdManagerConfigurationsDefault
import com.drabenex.ads.manager.HostSupplier
import com.drabenex.ads.manager.di.AdManagerDI
import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.AdSpaceType
import okhttp3.OkHttpClient

/**
 * The ad-manager configuration: init wires it, start loads it into the repositories that the ad
 * spaces read.
 */
object AdManagerAPI {

    data class AdConfiguration(
        val adUnit: String,
        val mediator: String,
        val prebidKeys: Map<String, String>
    )

    fun init(
        application: Application,
        userInfoSupplier: UserInfoSupplier,
        appConfiguration: AppConfiguration,
        userIdSupplier: UserIdSupplier,
        hostSupplier: HostSupplier,
        httpClient: OkHttpClient,
        adManagerConfigurationsDefault: AdManagerConfigurationsDefault
    ) {
        AdManagerDI.inject(
            application,
            userInfoSupplier,
            appConfiguration,
            userIdSupplier,
            hostSupplier,
            httpClient,
            adManagerConfigurationsDefault
        )
    }

    suspend fun start() {
        AdManagerDI.getAdManagerInitializer().updateConfiguration()
    }

    suspend fun getConfiguration(): AdManagerConfiguration =
        AdManagerDI.getAdManagerInitializer().getConfiguration()

    /**
     * The space's ad unit, server and extras from the configuration that start loaded; null while
     * none has that name and type.
     */
    fun getAdConfiguration(adSpaceName: String, adSpaceType: AdSpaceType): AdConfiguration? =
        AdManagerDI.getAdSpaceConfigurationsRepository().findBy(adSpaceName, adSpaceType)?.let {
            AdConfiguration(adUnit = it.id, mediator = it.serverInternal, prebidKeys = it.extras)
        }
}
