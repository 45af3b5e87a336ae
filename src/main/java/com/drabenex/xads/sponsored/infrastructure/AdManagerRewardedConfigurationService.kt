package com.drabenex.xads.sponsored.infrastructure

import com.drabenex.ads.AdManagerAPI
import com.drabenex.xads.sponsored.domain.model.FullscreenConfiguration

/**
 * Null in gives null out; it copies the same three fields as the banner mapping.
 */
internal fun AdManagerAPI.AdConfiguration?.toFullscreenConfiguration(): FullscreenConfiguration? {
    return this?.let { FullscreenConfiguration(adUnit, mediator, prebidKeys) }
}
