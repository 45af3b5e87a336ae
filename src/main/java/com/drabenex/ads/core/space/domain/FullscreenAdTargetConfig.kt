package com.drabenex.ads.core.space.domain

import android.app.Activity
import androidx.lifecycle.LifecycleOwner

/**
 * A fullscreen ad shows over currentActivity.
 */
class FullscreenAdTargetConfig(
    val currentActivity: Activity,
    override val customTrackingProperties: CustomTrackingProperties,
    val lifecycleOwner: LifecycleOwner
) : AdTargetConfig
