package com.drabenex.xads.preloader.domain.model

/**
 * The load events of a preloaded ad; name is the event name's suffix after the ad type.
 */
sealed class TrackingEvent(val name: String, val properties: Map<String, Any>) {
    class Load(properties: Map<String, Any>) : TrackingEvent("load", properties)
    class FailedToLoad(properties: Map<String, Any>) : TrackingEvent("fail_to_load", properties)
    class Request(properties: Map<String, Any>) : TrackingEvent("request", properties)
    class Prebid(properties: Map<String, Any>) : TrackingEvent("prebid", properties)
}
