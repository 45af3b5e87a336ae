/*
 * A space's event, carrying its configuration and extra tracking properties.
 */
package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration

data class AdSpaceEvent(
    val type: AdSpaceEventType,
    val adConfig: AdSpaceConfiguration,
    val extraTrackingProperties: CustomTrackingProperties = CustomTrackingProperties.emptyTrackingProperties
) {
    /**
     * Infix, so callers can write event has SHOW.
     */
    infix fun has(type: AdSpaceEventType): Boolean = this.type == type

    fun hasAnyTypeOf(vararg types: AdSpaceEventType): Boolean = type in types
}
