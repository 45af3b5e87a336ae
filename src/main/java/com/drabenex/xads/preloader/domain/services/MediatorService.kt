/*
 * Makes an ad for a configuration; null when none can be made.
 */
package com.drabenex.xads.preloader.domain.services

import com.drabenex.xads.preloader.domain.model.PreloadConfiguration

interface MediatorService {
    fun getMediatedAd(configuration: PreloadConfiguration): Ad?
}
