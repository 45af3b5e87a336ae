package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/**
 * An ad the waterfall can load. The loader sets [loadListener] before [load] and clears it once
 * loading has ended.
 */
interface Loadable {
    var loadListener: LoadableListener?

    fun load()

    fun destroy()
}
