/*
 * Hands out one toggle service, created on first request and then shared.
 */
package com.drabenex.ads.core.di

import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.config.infrastructure.XTagsToggleService

object CoreDI {

    private val toggleService: ToggleService by lazy { XTagsToggleService() }

    fun toggleService(): ToggleService = toggleService
}
