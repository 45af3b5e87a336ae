package com.drabenex.xads.domain

import com.drabenex.ads.metrics.UserProperties

/**
 * The app's own tracking, which also takes the user's properties.
 */
interface ExternalTrackingService : TrackingService {
    fun setUserProperties(userProperties: UserProperties)
}
