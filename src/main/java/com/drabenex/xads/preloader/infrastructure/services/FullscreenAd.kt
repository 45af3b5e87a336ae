/*
 * Adapts a MediatedFullscreen to the preloader's Ad contract. The suspending load turns the
 * mediation callbacks into a coroutine result, recording the ad's eCPM and sending tracking events
 * that carry the configuration's load_tries and type. show hands mediation a
 * FullscreenAdShowListener built from the caller's listener and this ad, and consumeAd tells the
 * registered AdConsumedListener once.
 */
package com.drabenex.xads.preloader.infrastructure.services

import com.drabenex.xads.logger.AdsLogger
import com.drabenex.xads.mediation.domain.model.FullscreenLoadEventListener
import com.drabenex.xads.mediation.domain.model.FullscreenShowEventListener
import com.drabenex.xads.mediation.domain.model.MediatedFullscreen
import com.drabenex.xads.preloader.domain.action.TrackEventAction
import com.drabenex.xads.preloader.domain.model.PreloadConfiguration
import com.drabenex.xads.preloader.domain.model.TrackingEvent
import com.drabenex.xads.preloader.domain.services.Ad
import com.drabenex.xads.preloader.domain.services.AdConsumedListener
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class FullscreenAd(
    private val mediatedFullscreen: MediatedFullscreen,
    private val config: PreloadConfiguration,
    private val trackEvent: TrackEventAction
) : Ad {

    private var adConsumedListener: AdConsumedListener? = null
    /**
     * Reads 0 until a suspending load succeeds with a parseable estimated_ecpm.
     */
    override val ecpm: Float get() = internalEcpm ?: 0f
    override val configuration: PreloadConfiguration get() = config

    private var internalEcpm: Float? = null

    override fun setConsumedListener(listener: AdConsumedListener) {
        adConsumedListener = listener
    }

    /**
     * Passes the listener straight through, so this overload records no eCPM and sends no tracking
     * events.
     */
    override fun load(eventListener: FullscreenLoadEventListener) = mediatedFullscreen.load(eventListener)

    override suspend fun load(): Unit =
        suspendCancellableCoroutine { continuation ->
            mediatedFullscreen.load(
                object : FullscreenLoadEventListener {
                    override fun onLoaded(properties: Map<String, Any>) {
                        // A value such as "1.25" becomes 1.25f; a missing or non-numeric one
                        // leaves it null.
                        internalEcpm = properties["estimated_ecpm"]?.toString()?.toFloatOrNull()
                        AdsLogger.i("Ad Loaded ecpm $internalEcpm properties $properties ")
                        // On a key clash the right-hand map wins, so load_tries and type always
                        // come from the configuration.
                        val fullProperties = properties + config.getProperties()
                        trackEvent.execute(TrackingEvent.Load(fullProperties))
                        continuation.resume(Unit)
                    }

                    override fun onFailedToLoad(properties: Map<String, Any>) {
                        AdsLogger.i("Ad Failed properties $properties ")
                        val fullProperties = properties + config.getProperties()
                        trackEvent.execute(TrackingEvent.FailedToLoad(fullProperties))
                        // Failure surfaces to the awaiting caller as Ad.FailToLoadException.
                        continuation.resumeWithException(Ad.FailToLoadException())
                    }

                    // Request and prebid only report tracking; the coroutine keeps waiting for
                    // onLoaded or onFailedToLoad.
                    override fun onRequested(properties: Map<String, Any>) {
                        val fullProperties = properties + config.getProperties()
                        trackEvent.execute(TrackingEvent.Request(fullProperties))
                    }

                    override fun onPrebid(properties: Map<String, Any>) {
                        val fullProperties = properties + config.getProperties()
                        trackEvent.execute(TrackingEvent.Prebid(fullProperties))
                    }
                }
            )
        }

    override fun show(showEventListener: FullscreenShowEventListener) =
        mediatedFullscreen.show(FullscreenAdShowListener(showEventListener, this))

    override fun closeWithError() {
        consumeAd()
    }

    /**
     * The listener is cleared after notifying, so later calls, including closeWithError, do
     * nothing.
     */
    internal fun consumeAd() {
        adConsumedListener?.onAdConsumed(this)
        adConsumedListener = null
    }

    private fun PreloadConfiguration.getProperties(): Map<String, Any> =
        mapOf("load_tries" to loadTries, "type" to adType.type)
}
