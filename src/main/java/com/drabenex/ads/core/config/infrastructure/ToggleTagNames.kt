/*
 * Tag names that XTagsToggleService looks up in the "toggles" category; most name one whole
 * feature, while the two ending in an underscore are prefixes that get an ad space name appended.
 */
package com.drabenex.ads.core.config.infrastructure

internal const val bannerRefactorEnabled = "banner_refactor_enabled"

internal const val sponsoredRefactorEnabled = "sq_refactor_enabled"

/**
 * The trailing underscore separates prefix from space name: space "home" gives
 * "sq_ban_enabled_home".
 */
internal const val sponsoredBannerSpaceEnabled = "sq_ban_enabled_"

internal const val sponsoredInterstitialSpaceEnabled = "sq_itt_enabled_"

internal const val rewardedRefactorEnabled = "rewarded_refactor_enabled"

internal const val interstitialRefactorEnabled = "interstitial_refactor_enabled"

internal const val pollfishRefactorEnabled = "pollfish_refactor_enabled"

internal const val clearBannerEnabled = "clear_banner_enabled"

internal const val xadsInitRefactorEnabled = "xads_init_refactor_enabled"

internal const val initializeNetworksIOEnabled = "initialize_networks_io_enabled"

/**
 * Read inverted by isLoadCallbackEnabled, so the callback stays on unless this tag is present.
 */
internal const val isLoadCallbackDisabled = "is_load_callback_disabled"

internal const val waitLeakActivityInitializationEnabled = "wait_leak_activity_initialization_enabled"

internal const val isClearObserverEnabled = "is_clear_observer_enabled"
