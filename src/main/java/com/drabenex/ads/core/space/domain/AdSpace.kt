package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.utils.Observable

/**
 * The default update is a no-op, so a space that doesn't override it ignores new tracking
 * properties.
 */
interface AdSpace : Observable<AdSpaceEvent> {

    /**
     * Returns the current state of what the AdManager is displaying at this AdSpace
     */
    fun status(): AdStatus

    /**
     * Update the app custom tracking properties
     */
    fun update(trackingProperties: AppCustomTrackingProperties) {}

    /**
     * Pre loads an ad
     */
    fun preload()

    /**
     * Shows a pre loaded ad
     */
    fun show()

    /**
     * Dispose all resources
     */
    fun dispose()
}
