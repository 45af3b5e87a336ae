/*
 * Builds separate tracking maps for Pollfish events: mediator with ad unit, a single error entry,
 * and the device's current dynamic properties, for callers to combine.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.pollfish

import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.metrics.device_properties.DeviceProperties

object PollfishProperties {
    fun pollfishProperties(adUnit: String): Map<String, Any> = mapOf(
        CustomTrackingProperties.MEDIATOR to PollfishMediator.NAME,
        CustomTrackingProperties.ADUNIT_ID to adUnit
    )

    fun getErrorProperties(error: String): Map<String, Any> = mapOf(CustomTrackingProperties.ERROR to error)

    fun getDynamicDeviceProperties(): Map<String, Any> = DeviceProperties.getDynamicDeviceProperties()
}
