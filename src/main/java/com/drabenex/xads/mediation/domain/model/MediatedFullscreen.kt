/*
 * A fullscreen ad loaded with one listener and shown with another.
 */
package com.drabenex.xads.mediation.domain.model

interface MediatedFullscreen {
    fun load(loadEventListener: FullscreenLoadEventListener)
    fun show(showEventListener: FullscreenShowEventListener)
    fun isReady(): Boolean
}
