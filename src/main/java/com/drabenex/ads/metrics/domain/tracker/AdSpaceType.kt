/*
 * Whether an ad space is embedded or fullscreen; only these two kinds exist.
 */
package com.drabenex.ads.metrics.domain.tracker

enum class AdSpaceType {
    EMBEDDED, FULLSCREEN
}
