/*
 * The states a space reports about whether it can show.
 */
package com.drabenex.ads.core.space.domain

enum class AdStatus {
    AVAILABLE,
    UNAVAILABLE,
    DISABLED
}
