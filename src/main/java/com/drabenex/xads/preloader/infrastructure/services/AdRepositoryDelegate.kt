/*
 * Hears of the ad with which a repository stops being empty.
 */
package com.drabenex.xads.preloader.infrastructure.services

import com.drabenex.xads.preloader.domain.services.Ad

interface AdRepositoryDelegate {
    fun repositoryIsNoLongerEmpty(ad: Ad)
}
