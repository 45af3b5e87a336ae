/*
 * Told whether loading a fullscreen ad succeeded or failed.
 */
package com.drabenex.xads.sponsored.domain.action

interface LoadFullscreenListener {
    fun onSuccess()
    fun onError()
}
