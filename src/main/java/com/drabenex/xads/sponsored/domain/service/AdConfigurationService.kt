/*
 * Looks up a space's fullscreen configuration, or null when it has none.
 */
package com.drabenex.xads.sponsored.domain.service

import com.drabenex.xads.sponsored.domain.model.FullscreenConfiguration

interface AdConfigurationService {
    fun get(spaceName: String): FullscreenConfiguration?
}
