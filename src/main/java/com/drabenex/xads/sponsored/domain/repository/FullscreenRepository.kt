/*
 * Keeps fullscreen view models by space name and configuration.
 */
package com.drabenex.xads.sponsored.domain.repository

import com.drabenex.xads.sponsored.domain.model.FullscreenConfiguration
import com.drabenex.xads.sponsored.domain.model.FullscreenViewModel

interface FullscreenRepository {
    fun getByKey(key: FullscreenKey): FullscreenViewModel?
    fun saveByKey(key: FullscreenKey, viewModel: FullscreenViewModel)

    /**
     * Both fields compare by value, so a changed ad unit, mediator or prebid key gives a new key
     * that misses the old view model.
     */
    data class FullscreenKey(val spaceName: String, val configuration: FullscreenConfiguration)
}
