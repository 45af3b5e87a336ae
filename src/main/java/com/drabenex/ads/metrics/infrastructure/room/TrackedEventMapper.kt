/*
 * Maps events to Room rows and back, with the properties stored as Gson JSON.
 */
package com.drabenex.ads.metrics.infrastructure.room

import com.drabenex.ads.metrics.domain.tracker.InternalTrackedEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class TrackedEventMapper(private val gson: Gson = Gson()) {

    /**
     * The TypeToken keeps the Map type, so Gson decodes into a Map, where numbers become Doubles:
     * for example, 3 comes back as 3.0.
     */
    private val propertiesType = object : TypeToken<Map<String, Any>>() {}.type

    fun getTrackedEventRoomFrom(event: InternalTrackedEvent) =
        TrackedEventRoom(event.id, event.name, gson.toJson(event.properties), event.timestamp)

    fun getTrackedEventFrom(room: TrackedEventRoom) =
        InternalTrackedEvent(room.id, room.name, gson.fromJson(room.properties, propertiesType), room.timestamp)
}
