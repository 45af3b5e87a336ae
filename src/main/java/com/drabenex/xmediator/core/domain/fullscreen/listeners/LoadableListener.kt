/*
 * How an adapter ends its load; creativeId is optional and null by default.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface LoadableListener {
    fun onLoaded(creativeId: String? = null)

    fun onFailedToLoad(error: AdapterLoadError)
}
