/*
 * The two kinds of ad space that lookups are keyed by.
 */
package com.drabenex.ads.manager.domain

enum class AdSpaceType {
    EMBEDDED,
    FULLSCREEN
}
