/*
 * Lets callers wait for a rewarded ad: a completion runs at once when one is ready, otherwise it
 * queues until the repository, which this instance makes its delegate in init, reports rewarded
 * ads no longer empty.
 */
package com.drabenex.xads.preloader.infrastructure.services

import com.drabenex.xads.preloader.domain.model.AdType
import com.drabenex.xads.preloader.domain.services.Ad

class AsyncAdRewardedGetterService(private val repository: AdRepository) : AdRepositoryDelegate {

    private val completions = mutableListOf<() -> Unit>()

    init {
        repository.delegate = this
    }

    fun doWhenAdRewardedIsAvailable(completion: () -> Unit) {
        if (repository.isAdReady(AdType.Rewarded)) {
            completion()
        } else {
            if (!completions.contains(completion)) completions.add(completion)
        }
    }

    override fun repositoryIsNoLongerEmpty(ad: Ad) {
        if (ad.configuration.adType == AdType.Rewarded) {
            completions.forEach { it() }
            completions.clear()
        }
    }
}
