/*
 * Events a network's fullscreen ad reports; FullscreenAdSpace maps each one to an ad-space event
 * type.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen

enum class NetworkAdapterEvent {
    LOADED,
    FAILED_LOAD,
    SHOW,
    FAILED_SHOW,
    IMPRESSION,
    CLOSED,
    COMPLETED,
    CANCELED
}
