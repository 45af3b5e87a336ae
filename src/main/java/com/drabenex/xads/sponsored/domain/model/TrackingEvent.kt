/*
 * Pairs each sponsored ad callback with the ad-space event type it reports and carries the
 * callback's properties. Most events take the properties of their callback. IntentionShow and the
 * two status events carry none, and the three show refusals carry only a reason. Every subclass is
 * a class rather than an object, so each event is a new instance.
 */
package com.drabenex.xads.sponsored.domain.model

import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties.Companion.NOT_AVAILABLE
import com.drabenex.ads.core.space.domain.CustomTrackingProperties.Companion.NOT_READY
import com.drabenex.ads.core.space.domain.CustomTrackingProperties.Companion.NOT_REQUESTED
import com.drabenex.ads.core.space.domain.CustomTrackingProperties.Companion.REASON

/**
 * The events of a sponsored ad, each as the ad-space event that it is to the space's observers. A
 * show that cannot happen is a failed show whose reason names the cause, as in the classic spaces.
 */
sealed class TrackingEvent(val type: AdSpaceEventType, val properties: Map<String, Any> = emptyMap()) {
    class Click(properties: Map<String, Any>) : TrackingEvent(AdSpaceEventType.CLICK, properties)
    class Show(properties: Map<String, Any>) : TrackingEvent(AdSpaceEventType.SHOW, properties)
    class Load(properties: Map<String, Any>) : TrackingEvent(AdSpaceEventType.LOADED, properties)
    class FailedToLoad(properties: Map<String, Any>) : TrackingEvent(AdSpaceEventType.FAILED_LOAD, properties)
    class Impression(properties: Map<String, Any>) : TrackingEvent(AdSpaceEventType.IMPRESSION, properties)
    class Prebid(properties: Map<String, Any>) : TrackingEvent(AdSpaceEventType.PREBID, properties)
    class Request(properties: Map<String, Any>) : TrackingEvent(AdSpaceEventType.REQUESTED, properties)
    class FailedToShow(properties: Map<String, Any>) : TrackingEvent(AdSpaceEventType.FAILED_SHOW, properties)
    /**
     * A closed ad reaches observers as COMPLETED, since none of these events maps to a separate
     * close type.
     */
    class Close(properties: Map<String, Any>) : TrackingEvent(AdSpaceEventType.COMPLETED, properties)
    class Cancel(properties: Map<String, Any>) : TrackingEvent(AdSpaceEventType.CANCELED, properties)
    class IntentionShow : TrackingEvent(AdSpaceEventType.INTENTION_SHOW)
    /**
     * NotRequested, NotAvailable and NotReady all report FAILED_SHOW; only their REASON entry
     * tells them apart.
     */
    class NotRequested : TrackingEvent(AdSpaceEventType.FAILED_SHOW, mapOf(REASON to NOT_REQUESTED))
    class NotAvailable : TrackingEvent(AdSpaceEventType.FAILED_SHOW, mapOf(REASON to NOT_AVAILABLE))
    class NotReady : TrackingEvent(AdSpaceEventType.FAILED_SHOW, mapOf(REASON to NOT_READY))
    /**
     * The status events map to STATUS_READY and STATUS_NOT_READY, and XAdsAdSpace drops both
     * before they reach observers.
     */
    class StatusReady : TrackingEvent(AdSpaceEventType.STATUS_READY)
    class StatusNotReady : TrackingEvent(AdSpaceEventType.STATUS_NOT_READY)
}
