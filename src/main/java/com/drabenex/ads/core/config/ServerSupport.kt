/*
 * Describes one ad server integration to AdsModule: its AdServer, its readiness, its startup with
 * a completion callback, and its embedded and fullscreen ad space factories.
 */
package com.drabenex.ads.core.config

import android.app.Activity
import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.space.domain.IEmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.infrastructure.FullscreenAdSpaceFactory

interface ServerSupport {
    val adServer: AdServer
    val isReady: Boolean
        get() = true

    /**
     * By default a server is ready at once and reports completion synchronously.
     */
    fun init(activity: Activity, initializationCallback: () -> Unit = { }) {
        initializationCallback()
    }

    fun createEmbeddedAdSpacesFactories(): List<IEmbeddedAdSpaceFactory>
    fun createFullscreenAdSpaceFactories(): List<FullscreenAdSpaceFactory> = emptyList()
}
