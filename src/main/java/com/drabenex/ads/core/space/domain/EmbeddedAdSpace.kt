/*
 * Drives an embedded ad adapter for one target view group. It tags every request with a "space"
 * tracking property. On show it records the intent, then either displays at once or requests a
 * load and shows when LOADED arrives. Adapter events are re-posted to the target view's queue for
 * this space's observers. It also observes activity lifecycle events, so that on destruction it
 * drops observers and detaches the adapter from its own view group.
 */
package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.space.domain.adapter.IEmbeddedAdapter
import com.drabenex.ads.core.space.domain.lifecycle.ActivityLifecycleCallbacks
import com.drabenex.ads.core.space.domain.lifecycle.ActivityLifecycleCallbacks.ActivityLifecycleEvent
import com.drabenex.ads.core.utils.ActivityLifecycleEventType
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import com.drabenex.ads.core.utils.Observer
import com.drabenex.xads.logger.AdsLogger
import java.util.Locale

class EmbeddedAdSpace(
    private val adAdapter: IEmbeddedAdapter,
    private val name: String,
    private val targetConfig: EmbeddedAdTargetConfig,
    private val observableSupport: ObservableSupport<AdSpaceEvent> = ObservableSupport()
) : AdSpace,
    Observer<ActivityLifecycleEvent>,
    Observable<AdSpaceEvent> by observableSupport {

    /**
     * Set when show finds no available ad, and cleared by showAdapter once the ad is displayed.
     */
    private var pendingShow = false

    init {
        setSpaceTrackingPropertiesToAdapter()
    }

    override fun update(properties: AppCustomTrackingProperties) {
        super.update(properties)
    }

    fun registerCallbacks(activityCallback: ActivityLifecycleCallbacks) {
        // Nothing is registered when the target config has no activity, so DESTROYED is never
        // delivered in that case.
        targetConfig.activity?.let { activityCallback.register(this, it) }
    }

    /**
     * Adapter events go through this observer, which forwards them to this space's observers.
     */
    private val adViewObserver: Observer<AdSpaceEvent> = DefaultObserver(this)

    override fun status(): AdStatus {
        log("status")
        return adAdapter.status()
    }

    /**
     * This goes through status(), so every availability check also writes a "status" log line.
     */
    private fun isAvailable() = status() == AdStatus.AVAILABLE

    override fun preload() {
        log("load")
        setObserver()
        setSpaceTrackingPropertiesToAdapter()
        adAdapter.requestLoad(targetConfig)
    }

    override fun show() {
        log("show")
        setObserver()
        setSpaceTrackingPropertiesToAdapter()
        showIfNeeded()
    }

    private fun showIfNeeded() {
        trackIntentionShow()
        when {
            isAvailable() -> showAdapter()
            else -> {
                pendingShow = true
                adAdapter.requestLoad(targetConfig)
            }
        }
    }

    private fun trackIntentionShow() {
        adAdapter.trackIntentionShow()
    }

    private fun showAdapter() {
        pendingShow = false
        adAdapter.showOn(targetConfig)
    }

    private fun setObserver() {
        // Clearing first keeps exactly one adViewObserver on the adapter across repeated preload
        // and show calls.
        adAdapter.clearObservers()
        adAdapter.addObserver(adViewObserver)
    }

    private fun setSpaceTrackingPropertiesToAdapter() {
        adAdapter.setCustomProperties(createSpaceTrackingProperties())
    }

    private fun createSpaceTrackingProperties() =
        targetConfig.customTrackingProperties + CustomTrackingProperties.from("space" to name)

    override fun dispose() {
        adAdapter.dispose()
    }

    private fun log(message: String) {
        AdsLogger.debug(logTag, message)
    }

    private val logTag
        get() = adAdapter.adConfiguration.run {
            "$server-$type".lowercase(Locale.US)
        }

    override fun notify(event: ActivityLifecycleEvent) {
        // Only DESTROYED is acted on; all other lifecycle events are ignored.
        if (event.type == ActivityLifecycleEventType.DESTROYED) {
            log(ActivityLifecycleEventType.DESTROYED.name + ": clearing observers")
            clearObservers()
            // The adapter is detached only while it still sits in this space's view group, so an
            // adapter already moved elsewhere is left alone.
            if (targetConfig.targetViewGroup == adAdapter.currentViewGroup()) {
                adAdapter.detach()
                adAdapter.removeObserver(adViewObserver)
            }
        }
    }

    private class DefaultObserver(val adSpace: EmbeddedAdSpace) :
        Observer<AdSpaceEvent> {

        override fun notify(event: AdSpaceEvent) {
            // Posting defers delivery to the target view's message queue, so observers receive the
            // event after this method returns.
            adSpace.targetConfig.targetViewGroup.post {
                adSpace.observableSupport.notify(AdSpaceEvent(event.type, event.adConfig))
            }
            // The pending show runs immediately on LOADED, before the posted notification reaches
            // this space's observers.
            if (event has AdSpaceEventType.LOADED && adSpace.pendingShow) {
                adSpace.showAdapter()
            }
        }
    }
}
