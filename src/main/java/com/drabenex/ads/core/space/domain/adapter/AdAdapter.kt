package com.drabenex.ads.core.space.domain.adapter

import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.CustomTrackingProperties

/**
 * A fullscreen ad of one network, driven as a space; its events are tracked with the given
 * properties.
 */
interface AdAdapter : AdSpace {
    fun setCustomProperties(properties: CustomTrackingProperties)
}
