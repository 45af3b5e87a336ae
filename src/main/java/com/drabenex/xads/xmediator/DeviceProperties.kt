/*
 * Supplies device properties for xmediator tracking. Static properties are read straight from
 * DeviceProperties. Dynamic ones are attached only for four ad-space event types, and only when
 * the disabling toggle is not set; in every other case an empty set is returned.
 */
package com.drabenex.xads.xmediator

import com.drabenex.ads.core.di.CoreDI
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.metrics.device_properties.DeviceProperties

internal fun getDynamicDeviceProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
    // For example, a LOADED event with the toggle unset gets dynamic properties, while any event
    // type outside the four listed gets emptyTrackingProperties.
    return if (isDevicePropertiesEnabled() && isEventEnabled(adSpaceEventType)) {
        CustomTrackingProperties.from(DeviceProperties.getDynamicDeviceProperties())
    } else {
        CustomTrackingProperties.emptyTrackingProperties
    }
}

/**
 * This is a getter, so each read calls DeviceProperties again rather than keeping the first
 * result.
 */
internal val staticDeviceProperties: Map<String, Any> get() = DeviceProperties.getStaticDeviceProperties()

/**
 * The list is rebuilt on every call, and only these four event types qualify.
 */
private fun isEventEnabled(adSpaceEventType: AdSpaceEventType): Boolean =
    listOf(
        AdSpaceEventType.FAILED_LOAD,
        AdSpaceEventType.LOADED,
        AdSpaceEventType.REQUESTED,
        AdSpaceEventType.IMPRESSION
    ).contains(adSpaceEventType)

// Tracking is on unless the "disabled" toggle is set
private fun isDevicePropertiesEnabled(): Boolean =
    !CoreDI.toggleService().let { toggleService ->
        toggleService.isEnabled("xmediator_device_properties_tracking_disabled")
    }
