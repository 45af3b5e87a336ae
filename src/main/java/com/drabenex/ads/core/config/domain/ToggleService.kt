/*
 * Reports which feature switches are on, including sponsored banner and interstitial switches
 * checked per ad space name and a generic lookup by tag.
 */
package com.drabenex.ads.core.config.domain

interface ToggleService {

    fun isLoadCallbackEnabled(): Boolean

    fun isWaitLeakActivityInitializationEnabled(): Boolean

    fun isRewardedRefactorEnabled(): Boolean

    fun isClearBannerEnabled(): Boolean

    fun isBannerRefactorEnabled(): Boolean

    fun isInterstitialRefactorEnabled(): Boolean

    fun isSponsoredEnabled(): Boolean

    fun isSponsoredBannerEnabledFor(adSpaceName: String): Boolean

    fun isSponsoredInterstitialEnabledFor(adSpaceName: String): Boolean

    /**
     * Takes an arbitrary tag rather than a fixed switch name.
     */
    fun isEnabled(tag: String): Boolean

    fun isInitializeNetworksIOEnabled(): Boolean

    fun isClearObserverEnabled(): Boolean

    fun isXAdsInitRefactorEnabled(): Boolean

    fun isPollfishRefactorEnabled(): Boolean
}
