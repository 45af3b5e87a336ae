package com.drabenex.ads.core.space.domain.tracking

/**
 * A Tracking service that is sent outside of the app
 */
interface ExternalTrackingService : TrackingService {
    /**
     * Only services that send outside the app receive user properties; the decorator forwards them
     * just to these.
     */
    fun setUserProperties(properties: UserProperties)
}
