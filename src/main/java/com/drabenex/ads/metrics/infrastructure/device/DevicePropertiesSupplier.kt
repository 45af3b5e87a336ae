/*
 * Supplies user properties as the device's static and dynamic properties merged into one map; on a
 * shared key, the dynamic value wins.
 */
package com.drabenex.ads.metrics.infrastructure.device

import com.drabenex.ads.metrics.domain.UserPropertiesSupplier
import com.drabenex.ads.metrics.domain.device.DeviceMetadata

internal class DevicePropertiesSupplier(private val deviceMetadata: DeviceMetadata) : UserPropertiesSupplier {
    override suspend fun invoke(): Map<String, String> =
        deviceMetadata.staticProperties() + deviceMetadata.dynamicProperties()
}
