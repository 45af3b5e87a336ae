/*
 * Fixes the load, show and destroy sequence for fullscreen adapters and leaves the network work to
 * the on-hooks.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * A fullscreen ad of one network. [showListener] is set when it is shown.
 */
abstract class InterstitialAdapter : Loadable {
    override var loadListener: LoadableListener? = null
    var showListener: AdapterShowListener? = null

    abstract fun isReady(): Boolean

    protected abstract fun onLoad()

    protected abstract fun onShow(activity: Activity)

    protected abstract fun onDestroy()

    final override fun load() = onLoad()

    /**
     * The listener is set before onShow, so events raised during onShow are delivered.
     */
    fun show(activity: Activity, listener: AdapterShowListener) {
        showListener = listener
        onShow(activity)
    }

    /**
     * Listeners are cleared first, so nothing that onDestroy triggers reaches them.
     */
    final override fun destroy() {
        loadListener = null
        showListener = null
        onDestroy()
    }
}
