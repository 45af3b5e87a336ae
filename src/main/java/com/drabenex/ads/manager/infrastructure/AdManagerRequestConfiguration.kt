/*
 * The values sent as query parameters on one configuration request to the server.
 */
package com.drabenex.ads.manager.infrastructure

data class AdManagerRequestConfiguration(
    val gameId: String,
    val userId: String,
    val isTablet: Boolean,
    val tags: Set<String>
)
