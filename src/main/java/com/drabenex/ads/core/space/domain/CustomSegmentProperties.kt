package com.drabenex.ads.core.space.domain

/**
 * The app's segment key-values, sent with the ad requests of every space.
 */
open class CustomSegmentProperties(private val properties: Map<String, String> = emptyMap()) {

    open fun get(): Map<String, String> = properties

    companion object {
        val emptySegmentProperties = CustomSegmentProperties()
    }
}
