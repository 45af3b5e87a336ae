package com.drabenex.ads.core.space.domain

import android.content.Context

/**
 * Where a space shows its ads, and the app's tracking properties for them.
 */
sealed interface AdTargetConfig {
    val customTrackingProperties: CustomTrackingProperties
}

fun AdTargetConfig.getApplicationContext(): Context = when (this) {
    is EmbeddedAdTargetConfig -> targetViewGroup.context.applicationContext
    is FullscreenAdTargetConfig -> currentActivity.applicationContext
}
