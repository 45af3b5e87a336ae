package com.drabenex.xads.sponsored.delivery

import com.drabenex.ads.AdManagerAPI
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.config.domain.AdType
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import com.drabenex.ads.core.utils.Observer
import com.drabenex.ads.manager.domain.AdSpaceType
import com.drabenex.xads.sponsored.domain.model.TrackingEvent

/**
 * An ad space that XAds serves: each event of its ads reaches the space's observers as an ad-space
 * event of the space's current entry in the ad-manager configuration. Status-tracking events are
 * not ad events: as in the classic spaces, the observers are not told them.
 */
abstract class XAdsAdSpace(
    protected val name: String,
    private val adType: AdType,
    private val observableSupport: ObservableSupport<AdSpaceEvent> = ObservableSupport()
) : AdSpace, Observable<AdSpaceEvent> by observableSupport, Observer<TrackingEvent> {

    override fun notify(event: TrackingEvent) {
        if (event !is TrackingEvent.StatusReady && event !is TrackingEvent.StatusNotReady) notify(event.type, event.properties)
    }

    protected fun notify(type: AdSpaceEventType, properties: Map<String, Any> = emptyMap()) =
        observableSupport.notify(AdSpaceEvent(type, adSpaceConfiguration(), CustomTrackingProperties.from(properties)))

    private fun adSpaceConfiguration() =
        AdManagerAPI.getAdConfiguration(name, AdSpaceType.valueOf(adType.spaceType.name)).let {
            AdSpaceConfiguration(name, it?.mediator.orEmpty(), it?.adUnit.orEmpty(), adType.type, it?.prebidKeys.orEmpty())
        }
}
