/*
 * Bridges an XMediator banner's listener to the classic embedded adapter. It makes itself the
 * banner's listener on creation and passes load and dispose on to the banner. Each banner callback
 * becomes an ad-space event, with the device's dynamic properties for that event type added.
 */
package com.drabenex.xads.xmediator.embedded.v1

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.adapter.EmbeddedNetworkAdapter
import com.drabenex.xads.xmediator.getDynamicDeviceProperties
import com.drabenex.xmediator.core.api.Banner

/**
 * The banner's events, with the device's dynamic properties where they are tracked.
 */
internal class XMediatorBannerAdapter(
    override val adConfig: AdSpaceConfiguration,
    private val banner: Banner
) : EmbeddedNetworkAdapter, Banner.Listener {

    /**
     * While this is null, every event is dropped.
     */
    override var eventCallback: ((AdSpaceEventType, CustomTrackingProperties?) -> Unit)? = null

    init {
        banner.listener = this
    }

    override fun load() = banner.load()

    override fun dispose() = banner.destroy()

    override fun onLoaded(banner: Banner) = notify(AdSpaceEventType.LOADED)

    /**
     * The SDK's error text travels under the ERROR property.
     */
    override fun onFailedToLoad(banner: Banner, error: String) =
        notify(AdSpaceEventType.FAILED_LOAD, CustomTrackingProperties.from(CustomTrackingProperties.ERROR to error))

    override fun onImpression(banner: Banner) = notify(AdSpaceEventType.IMPRESSION)

    override fun onClicked(banner: Banner) = notify(AdSpaceEventType.CLICK)

    private fun notify(type: AdSpaceEventType, properties: CustomTrackingProperties = CustomTrackingProperties.emptyTrackingProperties) {
        eventCallback?.invoke(type, properties + getDynamicDeviceProperties(type))
    }
}
