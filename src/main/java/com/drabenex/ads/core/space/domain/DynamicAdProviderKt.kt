package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.manager.domain.AdSpaceConfiguration as AdManagerSpaceConfiguration
import com.drabenex.ads.manager.domain.AdSpaceType as AdManagerSpaceType

/**
 * A null configuration maps to null. Fields are passed by position, so their order must match the
 * constructor: name, serverInternal, id, type, extras.
 */
private fun AdManagerSpaceConfiguration?.toCoreAdSpaceConfiguration(): AdSpaceConfiguration? {
    return this?.let {
        AdSpaceConfiguration(
            it.name,
            it.serverInternal,
            it.id,
            it.type,
            it.extras
        )
    }
}

/**
 * The when must be exhaustive, so a new AdSpaceType value needs a mapping here.
 */
private fun AdSpaceType.toAdManagerSpaceType(): AdManagerSpaceType = when (this) {
    AdSpaceType.EMBEDDED -> AdManagerSpaceType.EMBEDDED
    AdSpaceType.FULLSCREEN -> AdManagerSpaceType.FULLSCREEN
}
