/*
 * Ad unit, mediator and prebid keys of a fullscreen space; as a data class, it compares by value.
 */
package com.drabenex.xads.sponsored.domain.model

data class FullscreenConfiguration(
    val adUnit: String,
    val mediator: String,
    val prebidKeys: Map<String, String>
)
