/*
 * Whether a space shows inside a view group or fullscreen.
 */
package com.drabenex.ads.core.space.domain

enum class AdSpaceType {
    EMBEDDED,
    FULLSCREEN
}
