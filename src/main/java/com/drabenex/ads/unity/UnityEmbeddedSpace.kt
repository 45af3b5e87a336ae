/*
 * Hosts a banner-style ad in the current activity: it lays a full-size container over the activity
 * content, places a full-width strip at the container's top or bottom, and gives that strip to the
 * ad provider as the embedded target. Load and show first refresh the tracking properties from the
 * supplied values, then preload or show the ad space; hide disposes the space. The strip's
 * visibility follows show and hide, and ad space events reach the registered callback on a
 * background coroutine.
 */
package com.drabenex.ads.unity

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.ads.core.space.AdProvider
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.AppCustomTrackingProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.utils.Observer
import com.drabenex.ads.unity.infrastructure.XTagsToggleService
import com.drabenex.xads.logger.AdsLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal class UnityEmbeddedSpace(
    adProvider: AdProvider,
    name: String,
    position: String,
    private val toggleService: XTagsToggleService = XTagsToggleService()
) : UnitySpace {

    companion object {
        private val TAG = UnityEmbeddedSpace::class.java.canonicalName as String
        private const val POSITION_TOP = "top"
    }

    private var adSpace: AdSpace? = null
    private var view: FrameLayout
    private var unityCustomTrackingProperties = UnityCustomTrackingProperties()
    /**
     * Built from a lambda rather than a snapshot, so every read returns whatever the latest load
     * or show stored in unityCustomTrackingProperties.
     */
    private val customTrackingProperties = CustomTrackingProperties.from {
        unityCustomTrackingProperties.get()
    }
    private val appCustomTrackingProperties = AppCustomTrackingProperties(customTrackingProperties)

    /**
     * This block runs after the property initializers above, so the tracking properties exist when
     * the config is built; view must be assigned before createSpace because embeddedAdTargetConfig
     * reads it.
     */
    init {
        AdsLogger.debug(TAG, "**** initEmbedded")
        view = createView(position)
        adSpace = createSpace(adProvider, name)
    }

    override fun load(propertiesSupplier: UnityTrackingPropertiesSupplier) {
        unityCustomTrackingProperties.updateFromLoad(propertiesSupplier)
        adSpace?.preload()
    }

    override fun show(propertiesSupplier: UnityTrackingPropertiesSupplier) {
        unityCustomTrackingProperties.updateFromShow(propertiesSupplier)
        // Only when this toggle is on does the ad space receive the refreshed app-level tracking
        // properties before showing.
        if (toggleService.isBannerRefactorEnabled()) {
            adSpace?.update(appCustomTrackingProperties)
        }
        adSpace?.show()
        // The visibility change goes through post, which runs it on the thread that owns the view.
        view.post {
            view.visibility = View.VISIBLE
        }
    }

    override fun hide() {
        adSpace?.dispose()
        view.post {
            view.visibility = View.GONE
        }
    }

    /**
     * Returns false both when the space is unavailable and when no ad space was created.
     */
    override fun isAvailable(): Boolean = adSpace?.status() == AdStatus.AVAILABLE

    private fun createView(position: String): FrameLayout {
        val maskView = configMaskView()

        val newView = FrameLayout(UnityContext.currentActivity)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        // The match ignores case, so "Top" or "TOP" pins the strip to the top; any other value
        // pins it to the bottom.
        if (position.equals(POSITION_TOP, ignoreCase = true)) {
            layoutParams.gravity = Gravity.TOP
        } else {
            layoutParams.gravity = Gravity.BOTTOM
        }

        maskView.addView(newView, layoutParams)

        return newView
    }

    // Full-size container placed over the activity content that hosts the banner view
    private fun configMaskView(): FrameLayout {
        // The !! throws if the activity has no content view, which aborts construction of the
        // space.
        val content = UnityContext.currentActivity.findViewById<ViewGroup>(android.R.id.content)!!
        val newView = FrameLayout(UnityContext.currentActivity)
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        content.addView(newView, layoutParams)
        return newView
    }

    private fun createSpace(adProvider: AdProvider, name: String): AdSpace =
        adProvider.embedded(embeddedAdTargetConfig(), name)

    private fun embeddedAdTargetConfig() = EmbeddedAdTargetConfig(
        UnityContext.currentActivity,
        view,
        customTrackingProperties = customTrackingProperties,
        lifecycleOwner = UnityContext.lifecycleOwner
    )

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
        // Each event gets a new IO scope, so the observer's notify returns without waiting for the
        // callback.
        CoroutineScope(Dispatchers.IO).async {
            callback.notifyCallback(event)
        }
    }
}
