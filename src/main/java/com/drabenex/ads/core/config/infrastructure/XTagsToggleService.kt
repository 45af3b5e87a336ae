/*
 * Answers ToggleService queries by checking whether a tag name is present in the XTags "toggles"
 * category. Each method maps one constant to that presence lookup, and the per-space sponsored
 * checks build the name from a prefix plus the space name. The load-callback check negates its
 * tag, so there an absent toggle means enabled.
 */
package com.drabenex.ads.core.config.infrastructure

import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.tags.XTags

class XTagsToggleService : ToggleService {

    /**
     * Checks a caller-supplied name as is, with no prefix added.
     */
    override fun isEnabled(tag: String) = tag.isToggleEnabled()

    override fun isBannerRefactorEnabled() = bannerRefactorEnabled.isToggleEnabled()

    override fun isSponsoredEnabled() = sponsoredRefactorEnabled.isToggleEnabled()

    /**
     * With adSpaceName "home" the tag looked up is "sq_ban_enabled_home", so each space is toggled
     * on its own.
     */
    override fun isSponsoredBannerEnabledFor(adSpaceName: String) =
        "$sponsoredBannerSpaceEnabled$adSpaceName".isToggleEnabled()

    override fun isSponsoredInterstitialEnabledFor(adSpaceName: String) =
        "$sponsoredInterstitialSpaceEnabled$adSpaceName".isToggleEnabled()

    override fun isRewardedRefactorEnabled() = rewardedRefactorEnabled.isToggleEnabled()

    override fun isInterstitialRefactorEnabled() = interstitialRefactorEnabled.isToggleEnabled()

    override fun isPollfishRefactorEnabled() = pollfishRefactorEnabled.isToggleEnabled()

    override fun isClearBannerEnabled() = clearBannerEnabled.isToggleEnabled()

    override fun isXAdsInitRefactorEnabled() = xadsInitRefactorEnabled.isToggleEnabled()

    override fun isInitializeNetworksIOEnabled() = initializeNetworksIOEnabled.isToggleEnabled()

    /**
     * Negated: true while the disable tag is absent, false once it is present.
     */
    override fun isLoadCallbackEnabled() = !isLoadCallbackDisabled.isToggleEnabled()

    override fun isWaitLeakActivityInitializationEnabled() =
        waitLeakActivityInitializationEnabled.isToggleEnabled()

    override fun isClearObserverEnabled() = isClearObserverEnabled.isToggleEnabled()

    /**
     * Presence of the tag in the category is the whole test; no tag value is read.
     */
    private fun String.isToggleEnabled(): Boolean =
        XTags.contains(
            XTags.CategoryName("toggles"),
            XTags.TagName(this),
        )
}
