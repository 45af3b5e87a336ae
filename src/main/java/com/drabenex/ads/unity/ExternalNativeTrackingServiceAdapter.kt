/*
 * Unity-side external tracking: event tracking comes from NativeTrackingServiceAdapter, while user
 * properties are serialized to JSON and handed to the Unity service.
 */
package com.drabenex.ads.unity

import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.UserProperties
import com.drabenex.ads.unity.domain.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Unity's tracking service, which also takes the user properties, as JSON on the IO dispatcher.
 */
class ExternalNativeTrackingServiceAdapter(
    private val jsonSerializer: JsonSerializer,
    private val trackingService: ExternalUnityTrackingService
) : NativeTrackingServiceAdapter(trackingService, jsonSerializer), ExternalTrackingService {

    override fun setUserProperties(properties: UserProperties) {
        // Runs on IO in a new scope, so setUserProperties returns before the JSON is sent, and
        // separate calls run independently.
        CoroutineScope(Dispatchers.IO).launch {
            trackingService.setUserProperties(jsonSerializer.toJson(properties.properties))
        }
    }
}
