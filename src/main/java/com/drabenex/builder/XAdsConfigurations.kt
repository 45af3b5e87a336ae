package com.drabenex.builder

import com.drabenex.ads.prebid.PrebidService
import com.drabenex.xads.domain.Environment

/**
 * Without an XMediator app key one is made from the app id. The environment gives the hosts of
 * the XAds start and the mediation SDK's host.
 */
data class XAdsConfigurations(
    val appConfiguration: AppConfiguration,
    val prebidConfiguration: PrebidConfiguration,
    val xMediatorAppKey: String?,
    val environment: Environment = Environment.Production
)

data class AppConfiguration(
    val appId: String,
    val appVersion: String,
    val isTablet: Boolean = false,
    val isPro: Boolean = false
)

data class XMediatorConfiguration(
    val networkKey: String,
    val userId: String,
    val adUnits: Set<String>,
    val host: String? = null
)

data class PrebidServicesContainer(
    val bannersPrebidService: PrebidService,
    val interstitialPrebidService: PrebidService
)
