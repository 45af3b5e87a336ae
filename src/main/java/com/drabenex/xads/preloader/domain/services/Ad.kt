/*
 * A preloaded fullscreen ad that exposes its eCPM and the configuration it was made from. It loads
 * either through a listener or by suspending, shows through a show listener, and tells an
 * AdConsumedListener when consumed.
 */
package com.drabenex.xads.preloader.domain.services

import com.drabenex.xads.mediation.domain.model.FullscreenLoadEventListener
import com.drabenex.xads.mediation.domain.model.FullscreenShowEventListener
import com.drabenex.xads.preloader.domain.model.PreloadConfiguration

interface Ad {
    val ecpm: Float
    val configuration: PreloadConfiguration

    fun setConsumedListener(listener: AdConsumedListener)
    fun load(eventListener: FullscreenLoadEventListener)

    /**
     * Returns once loaded; throws FailToLoadException when the load fails.
     */
    suspend fun load()
    fun show(showEventListener: FullscreenShowEventListener)
    fun closeWithError()

    class FailToLoadException : Exception()
}
