package com.drabenex.ads.core.space.domain.adapter

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties

/**
 * A network's banner request: load reports LOADED or FAILED_LOAD, and later events such as
 * IMPRESSION or CLICK, through eventCallback.
 */
interface EmbeddedNetworkAdapter {
    val adConfig: AdSpaceConfiguration
    var eventCallback: ((AdSpaceEventType, CustomTrackingProperties?) -> Unit)?

    fun load()
    fun dispose()
}
