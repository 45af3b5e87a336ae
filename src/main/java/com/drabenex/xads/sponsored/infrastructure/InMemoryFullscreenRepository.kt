/*
 * Holds fullscreen view models in a concurrent map. Saving under a present key replaces the old
 * view model, nothing is ever removed, and a key that was never saved reads as null.
 */
package com.drabenex.xads.sponsored.infrastructure

import com.drabenex.xads.sponsored.domain.model.FullscreenViewModel
import com.drabenex.xads.sponsored.domain.repository.FullscreenRepository
import com.drabenex.xads.sponsored.domain.repository.FullscreenRepository.FullscreenKey
import java.util.concurrent.ConcurrentHashMap

class InMemoryFullscreenRepository : FullscreenRepository {
    private val viewModels = ConcurrentHashMap<FullscreenKey, FullscreenViewModel>()

    override fun getByKey(key: FullscreenKey): FullscreenViewModel? = viewModels[key]

    override fun saveByKey(key: FullscreenKey, viewModel: FullscreenViewModel) {
        viewModels[key] = viewModel
    }
}
