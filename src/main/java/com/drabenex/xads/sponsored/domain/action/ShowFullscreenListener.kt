/*
 * Told how showing a fullscreen ad ended: shown, failed to show or canceled.
 */
package com.drabenex.xads.sponsored.domain.action

interface ShowFullscreenListener {
    fun onSuccess()
    fun onFailedToShow()
    fun onCanceled()
}
