package com.drabenex.ads.testserver

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.adapter.EmbeddedNetworkAdapter

/**
 * The test server's banner: it makes no network request, so every load reports LOADED at once.
 */
class TestBannerAdapter(override val adConfig: AdSpaceConfiguration) : EmbeddedNetworkAdapter {

    override var eventCallback: ((AdSpaceEventType, CustomTrackingProperties?) -> Unit)? = null

    override fun load() {
        eventCallback?.invoke(AdSpaceEventType.LOADED, null)
    }

    override fun dispose() {}
}
