/*
 * Loads a banner in a coroutine on the main thread through XMediatorSdk.loadAd and, on success,
 * swaps the network's view into a container the app hosts. attach is the only place the current
 * adapter changes. destroy ends everything: it clears the listener, cancels pending loads and
 * releases the adapter and its view.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.widget.FrameLayout
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import java.lang.ref.WeakReference
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A banner of one placement. [view] shows the loaded ad; each load replaces the one before.
 */
class Banner(activity: Activity, private val placementId: String, private val size: Size) {

    /**
     * Dimensions in dp; BannerSize.from copies them for the networks.
     */
    enum class Size(val width: Int, val height: Int) {
        BANNER(320, 50)
    }

    interface Listener {
        fun onLoaded(banner: Banner)
        fun onFailedToLoad(banner: Banner, error: String)
        fun onImpression(banner: Banner)
        fun onClicked(banner: Banner)
    }

    private val application = activity.application
    /**
     * Held weakly, so a banner that outlives its activity does not keep that activity in memory.
     */
    private val activityWeakReference = WeakReference(activity)
    private val scope = MainScope()
    private var adapter: BannerAdapter? = null

    val view = FrameLayout(activity)
    var listener: Listener? = null

    fun load() {
        scope.launch {
            // The cast is inside the try, so an adapter of the wrong type becomes a load failure.
            // A cancelled load is caught too, but destroy has already cleared the listener by
            // then, so nothing is reported.
            val loaded = try {
                XMediatorSdk.loadAd(placementId, application, activityWeakReference, size) { wrapper, params ->
                    wrapper.createBannerAdapter(size, params, application, activityWeakReference)
                } as BannerAdapter
            } catch (e: Exception) {
                listener?.onFailedToLoad(this@Banner, e.message ?: e.toString())
                return@launch
            }
            attach(loaded)
        }
    }

    fun destroy() {
        listener = null
        scope.cancel()
        adapter?.destroy()
        adapter = null
        view.removeAllViews()
    }

    private fun attach(loaded: BannerAdapter) {
        adapter?.destroy()
        adapter = loaded
        loaded.showListener = showListener
        view.removeAllViews()
        loaded.view?.let { view.addView(it) }
        listener?.onLoaded(this)
        // For adapters that do not report impressions themselves, one impression is counted as
        // soon as their view is attached.
        if (!loaded.networkImpressionAware) listener?.onImpression(this)
    }

    private val showListener = object : AdapterShowListener {
        override fun onShowed() = Unit
        override fun onNetworkImpression() { listener?.onImpression(this@Banner) }
        override fun onClicked() { listener?.onClicked(this@Banner) }
        override fun onDismissed() = Unit
        override fun onFailedToShow(error: AdapterShowError) = Unit
    }
}
