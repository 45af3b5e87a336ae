/*
 * Connects a Google banner view to the ad-space event callback. On construction the view takes the
 * ad space's id as its ad unit and gets a listener that turns each Google callback into one
 * ad-space event. A load carries the subclass's loadedProperties plus the waterfall, and a failed
 * load carries the error description plus the waterfall. An impression or an open carries no
 * properties, and an open is reported as CLICK.
 */
package com.drabenex.ads.google.utils

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.adapter.EmbeddedNetworkAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.LoadAdError

/**
 * A Google banner view as a network adapter: its ad unit is the ad space's, and its events become
 * ad-space events, the loads with their waterfall.
 */
internal abstract class GoogleBannerAdapter(
    private val adView: BaseAdView,
    final override val adConfig: AdSpaceConfiguration
) : EmbeddedNetworkAdapter {

    override var eventCallback: ((AdSpaceEventType, CustomTrackingProperties?) -> Unit)? = null

    /**
     * Added to the LOADED event.
     */
    protected open val loadedProperties: CustomTrackingProperties
        get() = CustomTrackingProperties.emptyTrackingProperties

    /**
     * The listener reads loadedProperties when the callback fires, not here, so a subclass's
     * override is used even though init runs before the subclass is constructed.
     */
    init {
        adView.adUnitId = adConfig.id
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() = notify(
                AdSpaceEventType.LOADED,
                loadedProperties + (googleCustomTrackingProperties(adConfig.id, AdSpaceEventType.LOADED, adView.responseInfo)
                    ?: CustomTrackingProperties.emptyTrackingProperties)
            )

            // When the error has no responseInfo, the waterfall part is empty and only the error
            // description is sent.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) = notify(
                AdSpaceEventType.FAILED_LOAD,
                CustomTrackingProperties.from(GADErrorMapper.getErrorDescriptionProperty(loadAdError.code)) +
                    (googleCustomTrackingProperties(adConfig.id, AdSpaceEventType.FAILED_LOAD, loadAdError.responseInfo)
                        ?: CustomTrackingProperties.emptyTrackingProperties)
            )

            override fun onAdImpression() = notify(AdSpaceEventType.IMPRESSION)

            override fun onAdOpened() = notify(AdSpaceEventType.CLICK)
        }
    }

    /**
     * With no eventCallback set, the event is dropped and nothing is queued for later.
     */
    protected fun notify(type: AdSpaceEventType, properties: CustomTrackingProperties? = null) {
        eventCallback?.invoke(type, properties)
    }

    override fun dispose() = adView.destroy()
}
