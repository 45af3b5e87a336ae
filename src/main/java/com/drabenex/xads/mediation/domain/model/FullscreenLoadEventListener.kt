/*
 * Callbacks for loading a fullscreen ad, each taking that event's tracking properties.
 */
package com.drabenex.xads.mediation.domain.model

interface FullscreenLoadEventListener {
    fun onLoaded(properties: Map<String, Any>)
    fun onFailedToLoad(properties: Map<String, Any>)
    fun onRequested(properties: Map<String, Any>)
    fun onPrebid(properties: Map<String, Any>)
}
