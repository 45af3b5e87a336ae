/*
 * Tracking properties naming the Ad Manager mediator and the ad unit of an event.
 */
package com.drabenex.xads.mediation.infrastructure.mediators.dfp

import com.drabenex.ads.core.space.domain.CustomTrackingProperties

internal fun dfpProperties(adUnitId: String): Map<String, Any> = mapOf(
    CustomTrackingProperties.MEDIATOR to DfpMediator.NAME,
    CustomTrackingProperties.ADUNIT_ID to adUnitId
)
