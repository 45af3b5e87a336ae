/*
 * Keeps the device metadata read from the application once initialize runs, and serves its static
 * and dynamic properties.
 */
package com.drabenex.ads.metrics.device_properties

import android.app.Application
import com.drabenex.ads.metrics.domain.device.DeviceMetadata

/**
 * The device's properties for ad events; empty until [initialize] runs.
 */
object DeviceProperties {

    /**
     * Volatile, so a value that initialize sets on one thread is seen by readers on other threads.
     */
    @Volatile
    private var deviceMetadata: DeviceMetadata? = null

    fun initialize(application: Application) {
        deviceMetadata = DeviceMetadata.fromContext(application)
    }

    /**
     * Before initialize has run, both getters return empty maps.
     */
    fun getStaticDeviceProperties(): Map<String, Any> = deviceMetadata?.staticProperties() ?: emptyMap()

    fun getDynamicDeviceProperties(): Map<String, Any> = deviceMetadata?.dynamicProperties() ?: emptyMap()
}
