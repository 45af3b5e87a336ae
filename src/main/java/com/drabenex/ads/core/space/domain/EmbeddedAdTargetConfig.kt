package com.drabenex.ads.core.space.domain

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner

/**
 * A banner shows inside targetViewGroup. With an activity, the space lets go of the view when that
 * activity is destroyed.
 */
class EmbeddedAdTargetConfig(
    val activity: Activity?,
    val targetViewGroup: ViewGroup,
    override val customTrackingProperties: CustomTrackingProperties,
    val lifecycleOwner: LifecycleOwner?,
    val targetViewSize: EmbeddedTargetViewSize? = null
) : AdTargetConfig
