/*
 * Orders ads by ecpm, highest first: compare(1.5, 3.0) is positive, so 1.5 sorts after 3.0.
 */
package com.drabenex.xads.preloader.infrastructure.services

import com.drabenex.xads.preloader.domain.services.Ad

/**
 * Ranks the highest ecpm first.
 */
class PreloaderRepositorySaveMediatedAdComparator : Comparator<Ad> {
    override fun compare(first: Ad, second: Ad): Int = second.ecpm.compareTo(first.ecpm)
}
