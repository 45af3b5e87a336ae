/*
 * The kinds of event a space reports to its observers.
 */
package com.drabenex.ads.core.space.domain

enum class AdSpaceEventType {
    REQUESTED,
    LOADED,
    FAILED_LOAD,
    INTENTION_SHOW,
    SHOW,
    FAILED_SHOW,
    CLICK,
    COMPLETED,
    IMPRESSION,
    CANCELED,
    STATUS_READY,
    STATUS_NOT_READY,
    PREBID,
    RELOCATED,
    NOT_READY,
    HIDDEN,
    NETWORK_IMPRESSION
}
