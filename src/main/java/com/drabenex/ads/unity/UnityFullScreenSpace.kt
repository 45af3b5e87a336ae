/*
 * Wraps a fullscreen ad space for the Unity bridge: construction asks the ad provider for a
 * fullscreen space that targets the current activity and lifecycle owner. Load and show refresh
 * the shared tracking properties before preloading or showing. Events are forwarded to a callback
 * on a background coroutine.
 */
package com.drabenex.ads.unity

import com.drabenex.ads.core.space.AdProvider
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.utils.Observer
import com.drabenex.xads.logger.AdsLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal class UnityFullScreenSpace(
    adProvider: AdProvider,
    name: String
) : UnitySpace {

    companion object {
        private var TAG = UnityFullScreenSpace::class.java.canonicalName as String
    }

    private var adSpace: AdSpace? = null
    private var unityCustomTrackingProperties = UnityCustomTrackingProperties()
    /**
     * Reads the wrapped properties on each access, so the values set by the latest load or show
     * are the ones reported.
     */
    private val customTrackingProperties = CustomTrackingProperties.from { unityCustomTrackingProperties.get() }

    init {
        AdsLogger.debug(TAG, "**** initFullScreen")
        adSpace = adProvider.fullscreen(
            FullscreenAdTargetConfig(
                currentActivity = UnityContext.currentActivity,
                customTrackingProperties =  customTrackingProperties,
                lifecycleOwner = UnityContext.lifecycleOwner
            ),
            name
        )
    }

    override fun load(propertiesSupplier: UnityTrackingPropertiesSupplier) {
        unityCustomTrackingProperties.updateFromLoad(propertiesSupplier)
        adSpace?.preload()
    }

    override fun show(propertiesSupplier: UnityTrackingPropertiesSupplier) {
        unityCustomTrackingProperties.updateFromShow(propertiesSupplier)
        adSpace?.show()
    }

    /**
     * Does nothing, because the fullscreen space has no container view to hide.
     */
    override fun hide() {}

    /**
     * Returns false when the space is not available or was never created.
     */
    override fun isAvailable(): Boolean = adSpace?.status() == AdStatus.AVAILABLE

    override fun onEvent(callback: UnityEventsCallback) {
        adSpace?.addObserver(object: Observer<AdSpaceEvent> {
            override fun notify(event: AdSpaceEvent) {
                runCallbackInBackground(callback, event)
            }
        })
    }

    private fun runCallbackInBackground(
        callback: UnityEventsCallback,
        event: AdSpaceEvent
    ) {
        // Each callback runs in its own IO scope, so notify does not wait for it.
        CoroutineScope(Dispatchers.IO).async {
            callback.notifyCallback(event)
        }
    }
}
