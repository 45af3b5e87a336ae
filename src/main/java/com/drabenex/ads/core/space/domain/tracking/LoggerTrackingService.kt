/*
 * Writes each tracked event (its name and sorted description) and each set of user properties to
 * the debug log rather than sending them out.
 */
package com.drabenex.ads.core.space.domain.tracking

import com.drabenex.xads.logger.AdsLogger

class LoggerTrackingService : ExternalTrackingService {

    override fun track(event: TrackedEvent) {
        AdsLogger.debug("LoggerTrackingService") { "Tracking ${event.name} ${event.description()}" }
    }

    override fun setUserProperties(properties: UserProperties) {
        AdsLogger.debug("LoggerTrackingService") { "Tracking ${properties.properties}" }
    }

}
