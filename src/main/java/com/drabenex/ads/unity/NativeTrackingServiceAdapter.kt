/*
 * Forwards tracked events to a Unity-side tracking service, serializing each event's properties to
 * JSON before the call.
 */
package com.drabenex.ads.unity

import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.unity.domain.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

open class NativeTrackingServiceAdapter(private val unityTrackingService: UnityTrackingService,
                                        private val jsonSerializer: JsonSerializer): TrackingService {

    override fun trackOutOfSession(event: TrackedEvent) {
        super.trackOutOfSession(event)
    }

    override fun track(event: TrackedEvent) {
        // The call runs in a new coroutine on the IO dispatcher, so track returns at once and the
        // Unity service is invoked off the caller's thread.
        CoroutineScope(Dispatchers.IO).async {
            unityTrackingService.track(event.name,
                    jsonSerializer.toJson(event.properties))
        }
    }
}
